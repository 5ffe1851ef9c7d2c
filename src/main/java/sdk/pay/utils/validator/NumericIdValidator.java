/*
 * Accepts only exactly 20 ASCII digits; a 19-digit or signed number fails.
 */
package sdk.pay.utils.validator;

import java.util.regex.Pattern;

/**
 * 规则：
 * 20位数字
 *
 */
public final class NumericIdValidator {

  private static final Pattern pattern = Pattern.compile("[0-9]{20}");
 
  public static boolean isValid(CharSequence value) {
    return pattern.matcher(value).matches();
  }
 
}
