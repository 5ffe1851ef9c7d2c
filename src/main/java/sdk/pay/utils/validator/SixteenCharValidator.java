/*
 * Accepts only exactly 16 lowercase letters or digits, since matches() requires the whole input to
 * fit.
 */
package sdk.pay.utils.validator;

import java.util.regex.Pattern;

/**
 * 规则：
 * 16位字母+数字
 *
 */
public final class SixteenCharValidator {

  private static final Pattern pattern = Pattern.compile("[a-z0-9]{16}");
 
  public static boolean isValid(CharSequence value) {
    return pattern.matcher(value).matches();
  }
 
}
