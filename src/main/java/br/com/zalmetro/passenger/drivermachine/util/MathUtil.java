package br.com.zalmetro.passenger.drivermachine.util;

import static java.lang.Math.PI;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

/**
 * Funções de geometria esférica usadas pelo PolylineUtil (as mesmas do MathUtil do android-maps-utils).
 */
public class MathUtil {

    /**
     * Restringe x ao intervalo [low, high].
     */
    public static double clamp(double x, double low, double high) {
        return x < low ? low : (x > high ? high : x);
    }

    /**
     * Traz n para o intervalo [min, max).
     */
    public static double wrap(double n, double min, double max) {
        return (n >= min && n < max) ? n : (mod(n - min, max - min) + min);
    }

    /**
     * Resto não negativo de x / m.
     */
    public static double mod(double x, double m) {
        return ((x % m) + m) % m;
    }

    /**
     * Coordenada y de Mercator de uma latitude em radianos.
     */
    public static double mercator(double lat) {
        return log(tan(lat * 0.5 + PI / 4));
    }

    /**
     * Latitude em radianos de uma coordenada y de Mercator.
     */
    public static double inverseMercator(double y) {
        return 2 * atan(exp(y)) - PI / 2;
    }

    /**
     * Haversine: hav(x) = sin²(x / 2).
     */
    public static double hav(double x) {
        double sinHalf = sin(x * 0.5);
        return sinHalf * sinHalf;
    }

    /**
     * sin(arcHav(h)), para h em [0, 1].
     */
    public static double sinFromHav(double h) {
        return 2 * sqrt(h * (1 - h));
    }

    /**
     * hav(asin(x)).
     */
    public static double havFromSin(double x) {
        double x2 = x * x;
        return x2 / (1 + sqrt(1 - x2)) * .5;
    }

    /**
     * sin(arcHav(x) + arcHav(y)).
     */
    public static double sinSumFromHav(double x, double y) {
        double a = sqrt(x * (1 - x));
        double b = sqrt(y * (1 - y));
        return 2 * (a + b - 2 * (a * y + b * x));
    }

    /**
     * Haversine da distância angular entre dois pontos (em radianos).
     */
    public static double havDistance(double lat1, double lat2, double dLng) {
        return hav(lat1 - lat2) + hav(dLng) * cos(lat1) * cos(lat2);
    }
}
