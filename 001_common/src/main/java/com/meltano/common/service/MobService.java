/*
 * Converts a mobile number to a reversible AES fake id and back, and derives a one-way MD5
 * sequence from it, all through one eagerly built singleton. getFakeId and getUsermob are inverses
 * only because both use the same key.
 */
package com.meltano.common.service;

import com.meltano.common.exception.BusinessException;
import com.meltano.common.util.AESUtil;
import com.meltano.common.util.MD5;

import java.io.UnsupportedEncodingException;

public class MobService {

    private static final String SEQUENCE_KEY = "<SEQUENCE_SALT>";
    private static final String MOB_KEY = "<MOB_AES_KEY_16>";
    private static MobService instance = new MobService();

    private MobService() {
    }

    public static MobService getInstance() {
        return instance;
    }

    public String getFakeId(String usermob)
            throws UnsupportedEncodingException, BusinessException {
        try {
            return AESUtil.encrypt(usermob, MOB_KEY);
        } catch (BusinessException e) {
            // Any AES failure becomes business code 8000, so callers see one error type.
            throw new BusinessException("8000", "获取手机伪码失败");
        }
    }

    public String getSequence(String usermob) {
        // The salt is appended before hashing, and the result is upper-cased so that validSequence
        // compares the same form.
        return MD5.MD5Encode(usermob + SEQUENCE_KEY).toUpperCase();
    }

    public String getUsermob(String fakeId)
            throws UnsupportedEncodingException, BusinessException {
        try {
            return AESUtil.decrypt(fakeId, MOB_KEY);
        } catch (BusinessException e) {
            throw new BusinessException("8000", "获取手机号码失败");
        }
    }

    public boolean validSequence(String usermob, String sequence) {
        // The comparison is case-sensitive, so a hex sequence sent in lowercase fails; a null
        // sequence returns false.
        return getSequence(usermob).equals(sequence);
    }

}
