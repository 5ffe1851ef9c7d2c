/*
 * Method annotation kept at runtime, so reflection can read the int request code attached to each
 * marked method.
 */
package sdk.pay.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记权限回调方法，携带对应的请求码
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGrantedHandler {
    int requestCode();
}
