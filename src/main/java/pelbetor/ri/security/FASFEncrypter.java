/*
 * Encrypts an identity's username with AES-GCM under a key derived from fasf.key, using a fresh
 * random 12-byte nonce on each call, and returns Base64 of the nonce followed by ciphertext and
 * tag.
 */
package pelbetor.ri.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FASFEncrypter
 {
  public FASFEncrypter() {}

  public String encryptFASFIdentity(FASFIdentity identity) throws Exception
   { String key = System.getProperty("fasf.key");
     if (key == null)
      { throw new IllegalStateException("fasf.key is not set"); }

     // SHA-256 turns a key string of any length into 32 bytes, an AES-256 key.
     byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
     byte[] iv = new byte[12];
     new SecureRandom().nextBytes(iv);

     Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
     cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
     byte[] encrypted = cipher.doFinal(identity.getUsername().getBytes(StandardCharsets.UTF_8));
     // E.g. a 3-byte username gives 12 + 3 + 16 = 31 bytes, which is 44 Base64 characters.
     return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
   }
 }
