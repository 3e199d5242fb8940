/*
 * Encrypts strings with AES in CBC mode, stores them in app-private files, and reads them back.
 * storedata and getdata both first get the key through CreateOrRetrieveSecretKey, which loads it
 * from the file myappkey or, on first use, generates one and writes it there. Each data file is
 * named by the caller plus ".ser" and holds a fresh random 16-byte IV followed by the ciphertext.
 * Errors inside encryption, decryption and writing are printed and come back as null or an empty
 * string rather than being thrown.
 */
package com.privero.tradelock.Database;

import android.content.Context;

import com.privero.tradelock.Utility.Globals;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.engines.AESFastEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.util.Arrays;

public class SecurityModule {



    /**
     * Returns false only when no key is available. Otherwise it returns true after handing the
     * bytes to WriteData, which prints errors rather than throwing them.
     */
    public static Boolean  storedata(String data,String filename)
    {

        SecretKey secretKey = CreateOrRetrieveSecretKey();
        if(secretKey == null)
            return false;

        // getBytes uses the platform default charset, the same one used by new String in getdata.
        byte[] encryptedData = encrypt(data.getBytes(),secretKey.getEncoded());

        WriteData(encryptedData, filename+".ser");
        return true;
    }

    public static String getdata(String filename)
    {
        SecretKey secretKey = CreateOrRetrieveSecretKey();
        if(secretKey == null)
            return "";

        byte[] encryptedData;
        try {
            encryptedData = ReadData(filename+".ser");
        } catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
        // When the file is missing, ReadData returns null and the copy inside decrypt throws
        // within its try. decrypt then returns null, so this method returns an empty string.
        byte[] decryptData = decrypt(encryptedData,secretKey.getEncoded());
        if(decryptData == null)
            return "";
        return new String(decryptData);
    }



    /**
     * PaddedBufferedBlockCipher defaults to PKCS7 padding, so 20 bytes of input become 32 bytes of
     * ciphertext. The result is 48 bytes once the IV is prepended.
     */
    private static byte[] encrypt(byte[] data,byte[] secretKey) {


        try{
            PaddedBufferedBlockCipher cipher =
                    new PaddedBufferedBlockCipher(
                            new CBCBlockCipher(new AESFastEngine()));

            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[16];
            // A new random IV on each call makes the same text encrypt differently every time,
            // which is why the IV is stored in front of the output.
            random.nextBytes(iv);

            cipher.init(true,
                    new ParametersWithIV(new KeyParameter(secretKey), iv));

            // getOutputSize reserves room for the padded output, and len counts the bytes actually
            // written across processBytes and doFinal.
            byte[] buf = new byte[cipher.getOutputSize(data.length)];

            int len = cipher.processBytes(data, 0, data.length, buf, 0);

            len += cipher.doFinal(buf, len);

            // IV is prepended to the cipher text
            byte[] result = new byte[len+iv.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(buf, 0, result, iv.length, len);

            return result;


        } catch (Exception
                e){
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] decrypt(byte[] iv_cipher,byte[] secretKey) {


        try{
            PaddedBufferedBlockCipher cipher =
                    new PaddedBufferedBlockCipher(
                            new CBCBlockCipher(new AESFastEngine()));

            //Extracting the IV vector
            byte[] iv = new byte[16];
            // The first 16 bytes are the IV written by encrypt. Input shorter than 16 bytes makes
            // the data array size negative, which lands in the catch and returns null.
            System.arraycopy(iv_cipher, 0, iv, 0, iv.length);

            //Extracting data
            byte[] data = new byte[iv_cipher.length-iv.length];
            System.arraycopy(iv_cipher, iv.length, data, 0, iv_cipher.length-iv.length);

            cipher.init(false,
                    new ParametersWithIV(new KeyParameter(secretKey), iv));

            // In the 48-byte example, 32 ciphertext bytes go in and len ends at 20 after the
            // padding is removed.
            byte[] buf = new byte[cipher.getOutputSize(data.length)];

            int len = cipher.processBytes(data, 0, data.length, buf, 0);

            // doFinal checks and strips the padding, so a wrong key or corrupted data typically
            // fails here and is caught, giving null.
            len += cipher.doFinal(buf, len);

            // Drop the unused space left by the removed padding
            byte[] result = new byte[len];
            System.arraycopy(buf, 0, result, 0, len);

            return result;

        } catch (Exception
                e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps stored key bytes as an AES key. When none are found, it generates a key and saves it,
     * so the first call of either public method creates the key file.
     */
    private static SecretKey CreateOrRetrieveSecretKey()
    {
        try
        {
            byte[] keyBytes = ReadKey();
            SecretKey key;
            if(keyBytes ==null)
            {
                key = GenerateKey();
                WriteKey(key.getEncoded());
            }else{
                key= new SecretKeySpec(keyBytes,0,keyBytes.length,"AES");
            }
            return key;
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return null;

    }


    private static SecretKey GenerateKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // Uses 256-bit keys, so the key file holds 32 raw bytes.
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }
    private static void WriteData(byte[] data, String filename)
    {
        FileOutputStream outputStream;
        try
        {
            // MODE_PRIVATE replaces any existing file of that name in the app's internal storage,
            // so each store overwrites the previous one.
            outputStream = Globals.APP_CONTEXT.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private static void WriteKey(byte[] secretKey) {
        WriteData(secretKey, "myappkey");
    }


    /**
     * Returns null when the file does not exist or is empty. Other I/O errors propagate to the
     * caller.
     */
    private static byte[] ReadData(String filename) throws IOException
    {
        // A single read into a 5096-byte buffer returns at most that many bytes, and the result is
        // trimmed to the count actually read.
        byte enc[] = new byte[5096];
        Arrays.fill(enc,(byte)0x00);
        byte b[];
        try
        {
            FileInputStream str = Globals.APP_CONTEXT.openFileInput(filename);
            int read = str.read(enc);
            if (read < 0) {
                str.close();
                return null;
            }
            b= new byte[read];
            System.arraycopy(enc,0,b,0,read);
            str.close();
        } catch (FileNotFoundException e)
        {
            return null;
        }
        return b;
    }




    private static byte[] ReadKey()
    {
        try
        {
            // I/O errors other than a missing file are printed here and yield null.
            // CreateOrRetrieveSecretKey then generates a new key and overwrites the key file.
            return ReadData("myappkey");
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
