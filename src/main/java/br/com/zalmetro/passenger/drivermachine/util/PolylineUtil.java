/*
 * Geometry helpers for map routes. They find which segment of a path a point lies near, measured
 * either along great circles or along straight lines in Mercator projection. They also compute the
 * corner points of a drawn polyline and add up a polyline's length in meters. indexOnPath drives
 * the search: it uses isOnSegmentGC and sinDeltaBearing for the great-circle case and
 * closestPointAround for the Mercator case, while MathUtil supplies the haversine, Mercator and
 * wrapping functions. Distances are compared as haversines of central angles on a sphere of radius
 * EARTH_RADIUS, so a tolerance in meters is converted once per call.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class PolylineUtil {

    /**
     * Sphere radius in meters. Dividing a distance in meters by it gives the central angle in
     * radians.
     */
    private static final double EARTH_RADIUS = 6371009.0;

    /**
     * Returns the sine of the angle between the initial direction from point 1 to point 3 and from
     * point 1 to point 2. It takes the cross product of the two unnormalized direction vectors
     * (a,b) and (c,d) and divides by the product of their lengths. All inputs are in radians.
     */
    private static double sinDeltaBearing(double lat1, double lng1,
                                          double lat2, double lng2,
                                          double lat3, double lng3) {
        double sinLat1 = Math.sin(lat1), cosLat2 = Math.cos(lat2), cosLat3 = Math.cos(lat3);
        double lng31 = lng3 - lng1, lng21 = lng2 - lng1;
        double a = Math.sin(lng31) * cosLat3;
        double c = Math.sin(lng21) * cosLat2;
        double b = Math.sin(lat3 - lat1) + 2 * sinLat1 * cosLat3 * MathUtil.hav(lng31);
        double d = Math.sin(lat2 - lat1) + 2 * sinLat1 * cosLat2 * MathUtil.hav(lng21);
        double denom = (a * a + b * b) * (c * c + d * d);
        // When either direction is zero-length, for example when point 2 or point 3 equals point
        // 1, the result is 1. This makes the cross-track distance below equal the whole distance
        // from 1 to 3.
        return denom <= 0 ? 1 : (a * d - b * c) / Math.sqrt(denom);
    }

    /**
     * Decides whether point 3 lies within the tolerance of the great-circle arc from 1 to 2. The
     * tolerance and all distances are haversines of central angles, so no square roots or arcsines
     * are needed for the comparisons.
     */
    private static boolean isOnSegmentGC(double lat1, double lng1, double lat2, double lng2,
                                         double lat3, double lng3, double havDistTol) {
        double havDist13 = MathUtil.havDistance(lat1, lat3, lng1 - lng3);
        // A point within the tolerance of either endpoint counts as on the segment, which also
        // covers zero-length segments.
        if (havDist13 <= havDistTol) return true;
        double havDist23 = MathUtil.havDistance(lat2, lat3, lng2 - lng3);
        if (havDist23 <= havDistTol) return true;
        double sinBearing = sinDeltaBearing(lat1, lng1, lat2, lng2, lat3, lng3);
        double sinDist13 = MathUtil.sinFromHav(havDist13);
        // The cross-track distance is sin(dist13) times the bearing sine, turned back into a
        // haversine. If it exceeds the tolerance, the point is too far from the whole great
        // circle.
        double havCrossTrack = MathUtil.havFromSin(sinDist13 * sinBearing);
        if (havCrossTrack > havDistTol) return false;
        double havDist12 = MathUtil.havDistance(lat1, lat2, lng1 - lng2);
        double term = havDist12 + havCrossTrack * (1 - 2 * havDist12);
        // Point 3 is rejected if it lies farther from either endpoint than the segment length plus
        // a cross-track allowance. That rules out points beyond the ends.
        if (havDist13 > term || havDist23 > term) return false;
        // When havDist12 is under 0.74, passing the check above is enough. Otherwise the
        // along-track distances from both ends must have a positive sine of their sum.
        if (havDist12 < 0.74) return true;
        double cosCrossTrack = 1 - 2 * havCrossTrack;
        double havAlongTrack13 = (havDist13 - havCrossTrack) / cosCrossTrack;
        double havAlongTrack23 = (havDist23 - havCrossTrack) / cosCrossTrack;
        double sinSumAlongTrack = MathUtil.sinSumFromHav(havAlongTrack13, havAlongTrack23);
        return sinSumAlongTrack > 0;
    }

    // Closest point to latLng on the segment a-b in mercator space; a must sit at longitude 0.
    static LatLng closestPointAround(LatLng a, LatLng b, LatLng latLng) {
        // Returns null unless a is non-null and sits at longitude 0. indexOnPath always passes a
        // shifted to longitude 0.
        if (a == null || a.longitude != 0) return null;
        LatLng closestPt = latLng;
        double minDist2 = Double.POSITIVE_INFINITY;
        for (LatLng point : new LatLng[]{latLng,
                new LatLng(latLng.latitude, latLng.longitude + 2 * Math.PI),
                new LatLng(latLng.latitude, latLng.longitude - 2 * Math.PI)}) {
            point = new LatLng(latLng.latitude, point.longitude);
            double bLat = b.latitude - a.latitude;
            double ab2 = b.longitude * b.longitude + bLat * bLat;
            double dot = (point.longitude * b.longitude + (latLng.latitude - a.latitude) * bLat);
            double a2b = dot / ab2;
            // For a zero-length segment (ab2 of 0), t is 0 and the closest point is a itself.
            double t = (ab2 <= 0) ? 0 : MathUtil.clamp(a2b, 0, 1);
            LatLng q = new LatLng(a.latitude + t * bLat, t * b.longitude);
            double dist2 =
                    (point.longitude - q.longitude) * (point.longitude - q.longitude) +
                            (point.latitude - q.latitude) * (point.latitude - q.latitude);
            if (dist2 < minDist2) {
                minDist2 = dist2;
                closestPt = q;
            }
        }
        return closestPt;
    }
    
    /**
     * Returns the start index of the first matching segment (great-circle mode) or of the nearest
     * segment within tolerance (Mercator mode). It returns -1 for an empty path or when nothing
     * lies within the tolerance in meters.
     */
    public static int indexOnPath(LatLng point, List<LatLng> path, boolean geodesic, double tolerance) {
        if (path.size() == 0) return -1;
        // Example: a tolerance of 10 m gives 10 / 6371009 ≈ 1.57e-6 rad, whose haversine sin²(x/2)
        // ≈ 6.2e-13.
        double havTolerance = MathUtil.hav(tolerance / EARTH_RADIUS);
        double lat3 = Math.toRadians(point.latitude);
        double lng3 = Math.toRadians(point.longitude);
        LatLng pathA = path.get(0);
        double lat1 = Math.toRadians(pathA.latitude);
        double lng1 = Math.toRadians(pathA.longitude);
        if (geodesic) {
            int idx = 0;
            // The first pass pairs path[0] with itself, which only matches when the point is
            // within the tolerance of that vertex.
            for (LatLng pathB : path) {
                double lat2 = Math.toRadians(pathB.latitude);
                double lng2 = Math.toRadians(pathB.longitude);
                if (isOnSegmentGC(lat1, lng1, lat2, lng2, lat3, lng3, havTolerance)) {
                    // A match found at idx k lies on the segment path[k-1] to path[k], so k-1 is
                    // returned. For example, a hit on the segment from 1 to 2 returns 1, and a hit
                    // at path[0] returns 0.
                    return Math.max(0, idx - 1);
                }
                lat1 = lat2;
                lng1 = lng2;
                ++idx;
            }
        } else {
            // A latitude band of plus or minus the tolerance angle cheaply skips segments that lie
            // wholly north or south of the point.
            double minAcceptLat = lat3 - tolerance / EARTH_RADIUS;
            double maxAcceptLat = lat3 + tolerance / EARTH_RADIUS;
            double y1 = MathUtil.mercator(lat1);
            double y3 = MathUtil.mercator(lat3);
            double[] xTest = new double[3];
            double minHav = Double.POSITIVE_INFINITY;
            int bestIdx = -1;
            int idx = 0;
            for (LatLng pathB : path) {
                double lat2 = Math.toRadians(pathB.latitude);
                double y2 = MathUtil.mercator(lat2);
                double lng2 = Math.toRadians(pathB.longitude);
                if (Math.max(lat1, lat2) >= minAcceptLat && Math.min(lat1, lat2) <= maxAcceptLat) {
                    // Longitudes are taken relative to lng1 and wrapped into -π..π, so each
                    // segment starts at longitude 0 as closestPointAround requires.
                    xTest[0] = MathUtil.wrap(lng2 - lng1, -Math.PI, Math.PI);
                    xTest[2] = MathUtil.wrap(lng3 - lng1, -Math.PI, Math.PI);
                    LatLng closest = closestPointAround(new LatLng(y1, 0), new LatLng(y2, xTest[0]), new LatLng(y3, xTest[2]));
                    if (closest != null) {
                        double closestLat = MathUtil.inverseMercator(closest.latitude);
                        // The closest point's longitude is made relative to point 3, giving the
                        // longitude difference that havDistance expects.
                        double closestLng = xTest[2] - closest.longitude;
                        double hav = MathUtil.havDistance(lat3, closestLat, closestLng);
                        // Unlike geodesic mode, every segment is tested and the nearest one within
                        // tolerance is kept.
                        if (hav < havTolerance && hav < minHav) {
                            minHav = hav;
                            bestIdx = idx;
                        }
                    }
                }
                lat1 = lat2;
                lng1 = lng2;
                y1 = y2;
                ++idx;
            }
            if (bestIdx >= 0) {
                return Math.max(0, bestIdx - 1);
            }
        }
        return -1;
    }

    /**
     * Returns {northeast, southwest} as the component-wise maximum and minimum of the polyline's
     * points, without handling the antimeridian. With no points, none of the infinite start values
     * are updated.
     */
    public static LatLng[] getBounds(Polyline polyline) {
        double maxlat = Double.NEGATIVE_INFINITY;
        double minlat = Double.POSITIVE_INFINITY;
        double maxlong = Double.NEGATIVE_INFINITY;
        double minlong = Double.POSITIVE_INFINITY;

        for (LatLng loc : polyline.getPoints()) {
            if(loc.latitude > maxlat)
            {
                maxlat = loc.latitude;
            }
            if(loc.latitude < minlat)
            {
                minlat = loc.latitude;
            }
            if(loc.longitude > maxlong)
            {
                maxlong = loc.longitude;
            }
            if(loc.longitude < minlong)
            {
                minlong = loc.longitude;
            }
        }

        LatLng ne = new LatLng(maxlat, maxlong);
        LatLng sw = new LatLng(minlat, minlong);
        return new LatLng[]{ne , sw };
    }

    /**
     * Adds up the spherical distance in meters between consecutive points. For example, legs of
     * 100 m and 50 m give 150. With fewer than two points the result is 0.
     */
    public static double calcularDistanciaPolyline(PolylineOptions polyline) {
        double distanciaMetros = 0.0;
        List<LatLng> points = polyline.getPoints();
        if (points.size() >= 2) {
            for (int i = 0; i < points.size() - 1; i++) {
                distanciaMetros += SphericalUtil.computeDistanceBetween(points.get(i), points.get(i + 1));
            }
        }
        return distanciaMetros;
    }
}
