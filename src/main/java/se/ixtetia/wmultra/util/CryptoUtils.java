package se.ixtetia.wmultra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONArray;

/**
 * Keeps one string AES-encrypted in ~/.gp/gp.enc. Each encrypt replaces the previous content.
 */
public enum CryptoUtils {

  INSTANCE;
  
  private static final Logger LOGGER = Logger.getLogger("global");
  private static final String ALGORITHM = "AES";
  private final Key itsSecretKey;
  private final String itsUserHome;

  private CryptoUtils() {
    String key = "CHANGE_ME_16BYTE";
    itsSecretKey = new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), ALGORITHM);
    itsUserHome = System.getProperty("user.home");
  }

  public void encrypt(JSONArray theJSONArrayToEncrypt) {
    encrypt(theJSONArrayToEncrypt.toJSONString());
  }

  /**
   * Encrypt a string with AES and save it to file.
   *
   * @param theStringToEncrypt String to encrypt
   */
  public void encrypt(String theStringToEncrypt) {
    try {
      // Create instance of cipher and encrypt using the secret key
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, itsSecretKey);
      byte[] aByteArray = theStringToEncrypt.getBytes(StandardCharsets.UTF_8);
      // The text is Base64-encoded before encryption, and decrypt Base64-decodes after decrypting,
      // so these two steps must change together.
      byte[] anEncodedByteArray = Base64.getEncoder().encode(aByteArray);
      byte[] encValue = cipher.doFinal(anEncodedByteArray);
      saveToFile(encValue);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException ex) {
      LOGGER.log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Encrypt a string with AES and return it Base64-encoded, for a value kept in a text file.
   *
   * @param theStringToEncrypt String to encrypt
   * @return Encrypted string, or an empty string when it can't be encrypted
   */
  public String encryptToText(String theStringToEncrypt) {
    try {
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, itsSecretKey);
      return Base64.getEncoder().encodeToString(cipher.doFinal(theStringToEncrypt.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException ex) {
      LOGGER.log(Level.SEVERE, null, ex);
      return "";
    }
  }

  /**
   * Save the byte array to file.
   * 
   * @param encValue Encrypted bytes to save
   * @throws IOException 
   */
  private void saveToFile(byte[] encValue) throws IOException {
    File aDir = new File(itsUserHome + "/.gp");
    // The result is ignored. If the directory is missing, opening the stream below throws
    // IOException, which encrypt logs.
    aDir.mkdir();
    File aFile = new File(itsUserHome + "/.gp/gp.enc");
    Files.deleteIfExists(aFile.toPath());
    // Save the encrypted value as file
    try (FileOutputStream outputStream = new FileOutputStream(aFile)) {
      outputStream.write(encValue);
    }
  }

  /**
   * Decrypt the content of the encrypted file.
   *
   * @return Decrypted string
   */
  public String decrypt() {
    byte[] aDecodedByteArray;
    try {
      // Create instance of cipher and decrypt using the secret key
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, itsSecretKey);
      byte[] inputBytes = loadFromFile();
      byte[] decryptedValue = cipher.doFinal(inputBytes);
      aDecodedByteArray = Base64.getDecoder().decode(decryptedValue);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException ex) {
      LOGGER.log(Level.SEVERE, null, ex);
      // A missing file, wrong key or bad padding yields an empty string rather than an exception.
      aDecodedByteArray = new byte[0];
    }
    return new String(aDecodedByteArray, StandardCharsets.UTF_8);
  }

  /**
   * Load encrypted file, and place it as a byte array.
   *
   * @return Byte array representation of the file
   * @throws IOException
   * @throws FileNotFoundException
   */
  private byte[] loadFromFile() throws IOException, FileNotFoundException {
    File aFile = new File(itsUserHome + "/.gp/gp.enc");
    byte[] inputBytes;
    // locate and read encrypted gp file placed as default.
    try (FileInputStream inputStream = new FileInputStream(aFile)) {
      inputBytes = new byte[(int) aFile.length()];
      inputStream.read(inputBytes);
    }
    return inputBytes;
  }
}
