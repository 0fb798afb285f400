/*
 * Gates the app behind a fingerprint match. On API 23 and later, with at least one fingerprint
 * enrolled, it creates an AES key in the Android Keystore that requires user authentication,
 * starts an AES/CBC/PKCS7 cipher with it, and passes it as a CryptoObject to FingerprintHandler,
 * which reports back through fingerResult. A success result sets RESULT_OK and closes the screen.
 * The back key sets result 1 and sends the user to the launcher. Below API 23 the activity
 * finishes at once.
 */
package net.daum.android.solmail.activity;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.widget.TextView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.FingerprintHandler;
import net.daum.android.solmail.util.LogUtils;

public class FingerprintActivity extends BaseSyncFragmentActivity implements FingerprintHandler.FingerResultListener {
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Result codes delivered to fingerResult; only the success code is acted on here.
     */
    public static final int FINGER_AUTH_SUCCEEDED = 701; //지문 인증 성공
    public static final int FINGER_AUTH_FAILED = 702;//지문 인증 실패
    public static final int FINGER_AUTH_ERROR = 703;//지문 인식 실패
    public static final int FINGER_AUTH_HELP = 704;//지문 인식 도움말
    private Cipher cipher;
    /**
     * Every onCreate on API 23 and later generates a key under this alias, and initCipher reads it
     * back by the same alias.
     */
    private String keyName = "default_key_mail_android";

    private TextView errorTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        FingerprintManager fingerprintManager=(FingerprintManager)getSystemService(Context.FINGERPRINT_SERVICE);

        errorTextView = (TextView) findViewById(R.id.errorText);

        if(Build.VERSION.SDK_INT >= 23) {
            // With no fingerprint enrolled, the screen shows a message and stays open without
            // listening.
            if(fingerprintManager.hasEnrolledFingerprints() == false) {
                errorTextView.setText("Register at least one fingerprint in Settings");
                return;
            }

            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                throw new RuntimeException("Failed to get an instance of KeyStore", e);
            }

            try {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
            }

            // The key must exist before initCipher looks it up in the keystore.
            createKey();

            // When initCipher returns false the key is unusable, so nothing listens and only the
            // back key leaves the screen.
            if (initCipher()) {
                //If the cipher is initialized successfully, then create a CryptoObject instance
                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                FingerprintHandler helper = new FingerprintHandler(this, fingerprintManager);
                helper.startListening(cryptoObject);
                helper.setListener(this);
            }
        } else {
            finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                                        + KeyProperties.BLOCK_MODE_CBC + "/"
                                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                 NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        try {
            // An Android Keystore instance must be loaded with null before its entries can be
            // read.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void createKey() {
        try {
            keyStore.load(null);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exp) {
            throw new RuntimeException(exp);
        }
    }

    @Override
    public void fingerResult(int result) {
        LogUtils.d("BaseSyncFragmentActivity", "------- [ACTIVITY] fingerResult : " + result);
        // Other results are only logged, and the screen stays open for another try.
        if(result == FINGER_AUTH_SUCCEEDED) {
            setResultMail(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("BaseSyncFragmentActivity", "------- [FINGER] onBackPressed  !!!! ");
        // Code 1 equals Activity.RESULT_FIRST_USER, so the caller can tell backing out from
        // RESULT_OK (-1) and RESULT_CANCELED (0).
        setResultMail(1);

        ActivityUtils.goLauncher(this);
    }
}
