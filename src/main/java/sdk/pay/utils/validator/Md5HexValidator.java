/*
 * Accepts only exactly 32 lowercase letters a–z or digits; uppercase or shorter input fails.
 */
package sdk.pay.utils.validator;

import java.util.regex.Pattern;

/**
 * 规则：
 * md5加密计费串计算得到的md5串的符合规则
 *
 */
public final class Md5HexValidator {

  private static final Pattern pattern = Pattern.compile("[a-z0-9]{32}");
 
  public static boolean isValid(CharSequence value) {
    return pattern.matcher(value).matches();
  }
 
}
