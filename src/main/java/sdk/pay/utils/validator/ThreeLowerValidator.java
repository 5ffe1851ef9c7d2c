/*
 * Accepts only exactly three lowercase ASCII letters: "abc" passes, while "ab1" and "abcd" fail.
 */
package sdk.pay.utils.validator;

import java.util.regex.Pattern;

/**
 * 规则：
 * 三位由小写字母组成的字符串
 *
 */
public final class ThreeLowerValidator {
  
  //所有小写字母
  private static final Pattern pattern = Pattern.compile("[a-z]{3}");

  public static boolean isValid(CharSequence value) {
    return pattern.matcher(value).matches();
  }

}
