package com.eltara.app.qrcode;

/**
 * The QR payload format: each character of the text is XORed with the matching character of a
 * fixed key, repeated along the text. Applying it twice gives the text back.
 */
public class QREncryption {

    private static final String KEY = "EltaRaConnect";

    public static String xorEncryptDecrypt(String text) {

        StringBuilder result = new StringBuilder(text.length());

        for (int i = 0; i < text.length(); i++)

            result.append((char)(text.charAt(i) ^ KEY.charAt(i % KEY.length())));

        return result.toString();

    }

}
