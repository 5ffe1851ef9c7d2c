/*
 * Shows short toasts through one shared Toast made from the first caller's context; later calls
 * just swap its text.
 */
package sdk.pay.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
	public static boolean enabled=false;

	private static Toast toast;
	
	public static void showToast(Context context,String msg){
		if(null==toast){
			toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}
}
