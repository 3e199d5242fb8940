/*
 * Turns an Operation into the bytes written to the lock. GET_KEY is sent as its bare name. Every
 * other command is its name plus the key SecurityModule holds for the selected device's MAC, with
 * the phone's time added for SET_TIME and the caller's parameter added for DELETE_USER.
 */
package com.privero.tradelock.Utility;

import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.SecurityModule;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
* Builds the plain text commands sent to the lock: "<OP NAME>:<key>[:<param>]", GET_KEY alone.
* */
public class UtopicApiMessageAdapter
{
    public enum Operation
    {
        GET_INFORMATION,
        DISCONNECT,
        UNLOCK,
        LOCK_FULL,
        GET_KEY,
        SET_TIME,
        GET_USERS,
        GET_AUTO_LOCK_DAY_TIMES,
        GET_READY_FOR_DELETE_USER,
        DELETE_USER
    }

    public static byte[] createOperation(Operation op)
    {
        // The parameter matters only for DELETE_USER. There, a null parameter is sent as the text
        // "null".
        return createOperation(op, null);
    }

    public static byte[] createOperation(Operation op, String param)
    {
        String message;
        if (op == Operation.GET_KEY) {
            message = op.name();
        } else {
            // UtopicDevice.SelectedUtopicDevice must be set. Example: UNLOCK with the stored key
            // a1b2c3d4 gives "UNLOCK:a1b2c3d4".
            message = op.name() + ":" + SecurityModule.getdata(UtopicDevice.SelectedUtopicDevice.getMacId());
            if (op == Operation.SET_TIME)
                message += ":" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            else if (op == Operation.DELETE_USER)
                message += ":" + param;
        }
        // Characters outside ASCII are sent as '?'.
        return message.getBytes(StandardCharsets.US_ASCII);
    }
}
