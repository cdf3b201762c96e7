/*
 * Wraps BluetoothDevice pairing calls so that each one returns false instead of throwing.
 * createBond and setPin call the platform methods directly inside a catch-all. removeBond,
 * cancelPairingUserInput and cancelBondProcess look up a public no-argument method by name through
 * invokeBooleanMethod and return its boolean result.
 */
package ce.com.cenewbluesdk.uitl;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 蓝牙配对相关工具类，部分方法通过反射调用以兼容低版本。
 **/
@TargetApi(19)
public class BluetoothPairingHelper {

    public static boolean createBond(BluetoothDevice device) {

        try {
            // Any exception is printed and reported as false, so a caller cannot tell a refused
            // bond from a failed call.
            return device.createBond();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /***
     * 反射调用，确保运行时不出错。
     */
    private static boolean invokeBooleanMethod(BluetoothDevice device, String methodName) {
        boolean result = false;
        try {
            Class<?>[] noParam = {};
            // getMethod finds public methods only, including inherited ones. A missing name,
            // denied access or an exception thrown inside the target method all land in the catch
            // and leave result false.
            Method method = BluetoothDevice.class.getMethod(methodName, noParam);
            Object obj = method.invoke(device);
            result = (boolean) obj;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static final int PAIRING_KIND_0 = 0;
    public static final int PAIRING_KIND_2 = 2;
    public static final int PAIRING_KIND_3 = 3;

    // 不执行任何操作，始终返回false
    public static boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) {
        return false;
    }

    public static boolean setPin(BluetoothDevice device, byte[] pin) {
        try {
            // This follows the same pattern as createBond: the pin bytes go straight to the
            // platform call, and any exception becomes false.
            return device.setPin(pin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean removeBond(BluetoothDevice device) {
        return invokeBooleanMethod(device, "removeBond");
    }

    public static boolean cancelPairingUserInput(BluetoothDevice device) {
        return invokeBooleanMethod(device, "cancelPairingUserInput");
    }

    public static boolean cancelBondProcess(BluetoothDevice device) {
        return invokeBooleanMethod(device, "cancelBondProcess");
    }

}
