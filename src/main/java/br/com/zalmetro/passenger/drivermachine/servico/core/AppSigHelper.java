/*
 * getAppSignatures reads the signing certificates of the running package from the PackageManager
 * and calls hash once per certificate. It collects every non-null result. A lookup failure is
 * logged, and a hashing failure drops that certificate. Either way the caller gets a shorter or
 * empty list instead of an exception.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Calcula o hash de 11 caracteres que identifica o app na SMS Retriever API
 * (SHA-256 de "pacote assinatura", 9 primeiros bytes em base64).
 */
public class AppSigHelper extends ContextWrapper {

    private static final String HASH_TYPE = "SHA-256";
    private static final int NUM_HASHED_BYTES = 9;
    /**
     * Nine bytes are 72 bits, which base64 turns into 12 characters (72 / 6). Trimming to 11 drops
     * the last one.
     */
    private static final int NUM_BASE64_CHAR = 11;

    public AppSigHelper(Context context) {
        super(context);
    }

    /**
     * Retorna um hash para cada certificado com que o app foi assinado.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // With a null signatures array, no hash is computed and the list comes back empty.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        appCodes.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name is logged, and the list built so far is returned, which is
            // empty here.
            CrashUtil.logException(e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        // The single space between package name and certificate is part of the hashed input, so
        // changing it changes every resulting hash.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            // NO_WRAP keeps a trailing newline out of the text. Nine bytes divide evenly into
            // 3-byte base64 groups, so no padding would appear anyway.
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is logged and null is returned, which getAppSignatures
            // skips.
            CrashUtil.logException(e);
            return null;
        }
    }
}
