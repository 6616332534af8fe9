// Stand-in for ML Kit face detection (com.google.mlkit.vision.face.FaceDetection).
package com.google.mlkit.vision.face;

public class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
