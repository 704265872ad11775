/*
 * Gives apps one shared entry point to the accessory system service, which is looked up by name
 * through ServiceManager. It covers the clock, LEDs, beeper, version strings, RF registers,
 * factory flags, raw commands, the cash box, the scanner LED and the application scene. Most
 * methods forward one binder call and turn a RemoteException into -1 or null after printing the
 * stack trace. A few build TLV payloads locally or walk TLV replies to pick out one tag. Service
 * events enter through the AccessoryListener stub, are posted as Messages to EventHandler, and
 * reach every registered EventListener on the handler's looper thread; mListeners is the shared
 * state, always guarded by its own monitor.
 */
package com.pos.sdk.accessory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.servicemanager.POIServiceManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @class public class POIGeneralAPI
 * @brief POS子系统常用API接口
 */
public class POIGeneralAPI {
    /**
     * Used as the log tag and also passed to PosUtils.checkVersion in getSpVersion.
     */
    private final static String TAG = "POIGeneralAPI";
    /**
     * Gates the debug logging in listener registration and in event dispatch; error logs are not
     * gated.
     */
    private static final boolean DEBUG = PosConstants.DEBUG;

    /**
     * 定义外设事件回调接口
     */
    public interface EventListener {
        /**
         * @brief 收到外设信息事件.
         * @param manager, POIGeneralAPI实例化对象
         * @param errType, 事件类型
         * @param errCode, 事件码
         */
        void onInfo(POIGeneralAPI manager, int errType, int errCode);

        /**
         * @brief 收到外设错误事件.
         * @param manager, POIGeneralAPI实例化对象
         * @param errType, 错误类型
         * @param errCode, 错误码
         */
        void onError(POIGeneralAPI manager, int errType, int errCode);

        /**
         * @brief 收到原始命令的回应数据.
         * @param manager, POIGeneralAPI实例化对象
         * @param arrayByte, 回应的原始数据
         */
        void onTransmitRawCmdRet(POIGeneralAPI manager, byte[] arrayByte);
    }

    /**
     * Each LED color is a single bit (0x10, 0x20, 0x40, 0x80) and is passed unchanged as the color
     * argument of setLed and setLedFlash.
     */
    public final static int LED_BLUE = 0x10;
    public final static int LED_GREEN = 0x20;
    public final static int LED_YELLOW = 0x40;
    public final static int LED_RED = 0x80;

    // public enum Version
    public final static int VERSION_TYPE_SP = 0x01;
    /**
     * Together with VERSION_TYPE_SP, these codes are the type argument of getVersion(int), which
     * forwards them to the service unchanged.
     */
    public final static int VERSION_TYPE_MP = 0x02;
    public final static int VERSION_TYPE_AP = 0x03;
    public final static int VERSION_TYPE_HW = 0x04;
    public final static int VERSION_TYPE_SDK = 0x05;
    public final static int VERSION_TYPE_PSN = 0x06;
    public final static int VERSION_TYPE_DSN = 0x07;     // Device serial number
    public final static int VERSION_TYPE_DSN2 = 0x08;    // Device serial number second part
    public final static int VERSION_TYPE_KERNEL = 0x09;
    public final static int VERSION_TYPE_FLASHID = 0x0A;
    public final static int VERSION_TYPE_CUSTOMER_NAME = 0x0B;
    public final static int VERSION_TYPE_CUSTOMER_SUBNAME = 0x0C;
    public final static int VERSION_TYPE_EXTERNAL_BASE = 0xFF00;   // Base type value for client-defined accessory version

    /**
     * Payment Application Scene
     */
    public final static int PAYMENT_APPLICATION_SCENE_UNENCRYPTED     = 0x00; // Unencrypted scene
    /**
     * These scene codes are the argument of setApplicationScene and the expected result of
     * getCurrentApplicationScene, which uses -1 for a binder failure.
     */
    public final static int PAYMENT_APPLICATION_SCENE_MAG_ENCRYPTED   = 0x01; // Mag encrypted scene
    public final static int PAYMENT_APPLICATION_SCENE_ENCRYPTED       = 0x02; // Encrypted scene
    
    /**
     * RF register types
     */
    public final static int RF_REGISTER_TYPE_A_OCCV = 0x31;            ///< Type A OCCV
    /**
     * The RF register codes double as TLV tags in setRFTempRegister and getRFTempRegisterValue. In
     * setRFTempRegister, the range A_OCCV through F_ANTENNA_GAIN (0x31 to 0x3C) is encoded as one
     * byte. CACHE_BUF_SIZE (0x36) lies inside that range but is caught by its own case first.
     */
    public final static int RF_REGISTER_TYPE_M1_OCCV = 0x32;           ///< M1 OCCV
    public final static int RF_REGISTER_TYPE_A_MICV = 0x33;            ///< MICV
    public final static int RF_REGISTER_TYPE_B_MICV = 0x34;            ///< MICV
    public final static int RF_REGISTER_TYPE_F_MICV = 0x35;            ///< MICV
    public final static int RF_REGISTER_CACHE_BUF_SIZE = 0x36;         ///< Set cache buffer size
    public final static int RF_REGISTER_TYPE_A_SENSITIVITY = 0x37;     ///< Set/Get A sensitivity
    public final static int RF_REGISTER_TYPE_B_SENSITIVITY = 0x38;     ///< Set/Get B sensitivity
    public final static int RF_REGISTER_TYPE_F_SENSITIVITY = 0x39;     ///< Set/Get F sensitivity
    public final static int RF_REGISTER_TYPE_A_ANTENNA_GAIN = 0x3A;    ///< Set/Get A Antenna gain
    public final static int RF_REGISTER_TYPE_B_ANTENNA_GAIN = 0x3B;    ///< Set/Get B Antenna gain
    public final static int RF_REGISTER_TYPE_F_ANTENNA_GAIN = 0x3C;    ///< Set/Get F Antenna gain
    /**
     * TYPE_A and TYPE_B are the only codes whose TLV value holds a register address together with
     * a value, not a bare value.
     */
    public final static int RF_REGISTER_TYPE_A = 0x3D;                 ///< Set/Get type A
    public final static int RF_REGISTER_TYPE_B = 0x3E;                 ///< Set/Get type B
    public final static int RF_REGISTER_PERMIT_TYPE_FOR_DETECT = 0x3F; ///< Permitted types for detection
    public final static int RF_REGISTER_TYPE_F = 0x40;                 ///< Set/Get type F
    public final static int RF_REGISTER_TYPE_ISO15693 = 0x41;          ///< ISO15693
    public final static int RF_REGISTER_TYPE_A_MODULATION_SOURCE = 0x4A; ///< Modulation source
    public final static int RF_REGISTER_TYPE_B_MODULATION_SOURCE = 0x4B; ///< Modulation source
    public final static int RF_REGISTER_TYPE_F_MODULATION_SOURCE = 0x4C; ///< Modulation source
    public final static int RF_REGISTER_TYPE_A_MODULATION_TABLE = 0x4D;  ///< Modulation table
    public final static int RF_REGISTER_TYPE_B_MODULATION_TABLE = 0x4E;  ///< Modulation table
    public final static int RF_REGISTER_TYPE_F_MODULATION_TABLE = 0x4F;  ///< Modulation table

    /**
     * These codes are outside the one-byte range, so setRFTempRegister encodes their values with
     * the int overload of PosTlv.constructTlvObject.
     */
    public final static int RF_REGISTER_DIGITAL_TEST = 0x50;           ///< RF Digital Test
    public final static int RF_REGISTER_CARRIER_ON = 0x51;             ///< Carrier on state
    public final static int RF_REGISTER_CARRIER_OFF = 0x52;            ///< Carrier off state
    public final static int RF_REGISTER_CARRIER_RESET = 0x53;          ///< Carrier reset state
    public final static int RF_REGISTER_WUPA = 0x54;                   ///< Send wake-up command type A
    public final static int RF_REGISTER_WUPB = 0x55;                   ///< Send wake-up command type B
    public final static int RF_REGISTER_POLLING = 0x56;                ///< Polling
    public final static int RF_REGISTER_ACTIVE = 0x57;                 ///< Active
    public final static int RF_REGISTER_TRANSAC_A = 0x58;              ///< Transaction type A
    public final static int RF_REGISTER_TRANSAC_B = 0x59;              ///< Transaction type B
    public final static int RF_REGISTER_ADDR = 0x27;                   ///< Register address

    /**
     * System info tag values
     */
    public final static int SYSTEM_INFO_TAG_BATTERY_VOLTAGE = 0xA1; ///< 电池电压值

    /* 事件定义 */
    private static final int ACCESSORY_MSG_ONINFO = 1;
    /**
     * These what-codes link each AccessoryListener callback to the matching case in
     * EventHandler.handleMessage.
     */
    private static final int ACCESSORY_MSG_ONERROR = 2;
    private static final int ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET = 3;


    /**
     * This stays null only when neither the constructing thread nor the process has a looper; in
     * that case AccessoryListener drops every event.
     */
    private EventHandler mEventHandler;
    /**
     * One binder stub serves all local listeners, so the service sees a single registration
     * however many EventListeners are added.
     */
    private AccessoryListener mAccessoryListener;
    /**
     * All reads and writes of this list synchronize on the list itself, both in register and
     * unregister and during dispatch.
     */
    private ArrayList<EventListener> mListeners = new ArrayList<EventListener>();
    /**
     * The instance is created eagerly at class initialization, so the thread that first loads the
     * class decides which looper the constructor picks.
     */
    private static POIGeneralAPI mInstance = new POIGeneralAPI();

    private POIGeneralAPI() {
        Looper looper;
        // The calling thread's looper is preferred, so callbacks are delivered on that thread;
        // otherwise the main looper is used.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            // Without a looper, events cannot be dispatched; registration still works, but
            // callbacks are silently discarded.
            mEventHandler = null;
        }

        mAccessoryListener = new AccessoryListener();
    }

    /**
     * 获取POIGeneralAPI默认单例对象
     */
    public static POIGeneralAPI getDefault() {
        return mInstance;
    }

    /**
     * The service binder is looked up again on every call and never cached in a field.
     */
    private IPosAccessory getService() {
        return IPosAccessory.Stub.asInterface(ServiceManager.getService("com.pos.service.accessory"));
    }


    /**
     * @class public
     * @brief 设置日期时间
     * @param time, 日期时间数据
     */
    public void setDateTime(byte[] time) {
        try {
            // A binder failure is only printed, so the caller gets no sign that setting the time
            // failed.
            getService().setDateTime(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * @class public
     * @brief 获取日期时间
     * @return 日期时间数据，失败返回null
     */
    public byte[] getDateTime() {
        try {
            return getService().getDateTime();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取子系统版本号.
     * @return 返回字符串形式的版本号
     */
    public String getSpVersion() {
        String version = null;
        try {
            // The version check runs on every call, before the service query.
            PosUtils.checkVersion(TAG);
            version = getService().getSpVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取应用板版本号.
     * @return 返回字符串形式的版本号
     */
    public String getApVersion() {
        String version = null;
        try {
            version = getService().getApVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取sdk版本号.
     * @return 返回字符串形式的版本号
     */
    public String getSdkVersion() {
        String version = null;
        try {
            version = getService().getSdkVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * @brief 获取特定版本号.
     * @param[in] type: 版本号类型, VERSION_TYPE_XXX
     * @return 返回字符串形式的版本号
     */
    public String getVersion(int type) {
        String version = null;
        try {
            // The type is forwarded without checking; null is returned on binder failure, or
            // passed through if the service itself returns null.
            version = getService().getVersion(type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * @public
     * @brief 设置指示灯
     * @param[in] color: 指示灯颜色，请参考[LED_BLUE, LED_GREEN, LED_YELLOW, LED_RED]
     * @param[in] bOn: [true, 亮灯] 或者 [false, 灭灯]
     */
    public void setLed(int color, boolean bOn) {
        try {
            // Like setLedFlash and setBeep, this returns nothing, so binder failures cannot be
            // seen by the caller.
            getService().setLed(color, bOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @public
     * @brief 闪烁指示灯
     * @param color: 指示灯颜色，请参考[LED_BLUE, LED_GREEN, LED_YELLOW, LED_RED]
     * @param timeOn: 指示灯亮的时间，单位：毫秒
     * @param timeOff: 指示灯灭的时间，单位：毫秒
     */
    public void setLedFlash(int color, int timeOn, int timeOff) {
        try {
            getService().setLedFlash(color, timeOn, timeOff);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @public
     * @brief 设置蜂鸣器
     * @param enable: [false，关闭] 或者 [true, 打开]
     * @param freqHz:蜂鸣器响的频率，单位：Hz
     * @param milliseconds: 蜂鸣器响的时间，单位：毫秒
     */
    public void setBeep(boolean enable, int freqHz, int milliseconds) {
        try {
            getService().setBeep(enable, freqHz, milliseconds);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @public
     * @brief 切换I2C交互模式
     * @param data: 输入数据
     * @param rspBuffer: 回应数据
     */
    public int switchI2CInteractive(byte[] data, PosByteArray rspBuffer) {
        try {
            // The result is the service's own return code, with -1 reserved here for a
            // RemoteException; rspBuffer is filled by the service across the binder.
            return getService().switchI2CInteractive(data, rspBuffer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @public
     * @brief 获取射频寄存器的值
     * @param[in] data: 输入数据
     * @param[out] rspBuf: 输出数据
     */
    public int getRFRegister(byte[] data, PosByteArray rspBuf) {
        try {
            return getService().getRFRegister(data, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @class public
     * @brief 获取攻击记录
     * @param[in] data: 输入数据
     * @param[out] rspBuf: 攻击记录
     */
    public int getAttackedLogs(byte[] data, PosByteArray rspBuf) {
        try {
            return getService().getAttackedLogs(data, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @class public
     * @brief 直接传输数据
     * @param[in]  beSendMsgID 是否同步
     * @param[in]  bySendParam 传输数据
     * @param[out]  byRSBuf 回应的数据
     */
    public int transmitRawCmd(boolean beSendMsgID, byte[] bySendParam, PosByteArray byRSBuf) {

        try {
            // beSendMsgID is forwarded as given; any asynchronous reply reaches listeners through
            // onTransmitRawCmdRet.
            return getService().transmitRawCmd(beSendMsgID, bySendParam, byRSBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @public
     * @brief 获取射频寄存器的值
     * @param cardType, 寄存器类型
     * @param address：寄存器地址
     */
    public int getRFRegisterValue(int cardType, int address) {
        try {
            return getService().getRFRegisterValue(cardType, address);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 设置出厂标志.
     * @param flag: 标志位索引
     */
    public int setFactoryFlag(int flag) {
        try {
            return getService().setFactoryFlag(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 获取出厂标志.
     * @param flag: 标志位索引
     */
    public int getFactoryFlag(int flag) {
        try {
            return getService().getFactoryFlag(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 清除出厂标志.
     * @param flag: 标志位索引
     */
    public int clearFactoryFlag(int flag) {
        try {
            return getService().clearFactoryFlag(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 原始设置RF寄存器值.
     * @param tlvObjects, 原始TLV数据格式
     * @note 格式为: [TAG][LENGTH][VALUE][TAG][LENGTH][VALUE]...
     */
    public int setRFRegisterRaw(byte[] tlvObjects) {
        try {
            return getService().setRFRegisterRaw(tlvObjects);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 原始临时设置RF寄存器值.
     * @param tlvObjects, 原始TLV数据格式
     * @note 格式为: [TAG][LENGTH][VALUE][TAG][LENGTH][VALUE]...
     */
    public int setRFTempRegisterRaw(byte[] tlvObjects) {
        try {
            return getService().setRFTempRegisterRaw(tlvObjects);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 返回临时RF寄存器值，原始数据形式.
     * @param tlvObjects, 输入数据
     * @param rspBuf, 输出的TLV数据
     */
    public int getRFTempRegisterValueRaw(byte[] tlvObjects, PosByteArray rspBuf) {
        try {
            return getService().getRFTempRegisterValueRaw(tlvObjects, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * This forwards a raw TLV parameter block to the service and returns its code, or -1 if the
     * binder call throws.
     */
    public int setParameters(byte[] tlvObjects, PosByteArray rspBuf) {
        try {
            return getService().setParameters(tlvObjects, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 设置系统属性.
     * @param strName, 属性字符串名称
     * @param strValue, 属性字符串值
     */
    public int setProperty(String strName, String strValue) {
        try {
            return getService().setProperty(strName, strValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @brief 获取指定标签的系统信息.
     * @param tag: 标签, SYSTEM_INFO_TAG_XXX
     * @param rspBuf, 输出该标签的数据
     * @return 参数错误返回-1，否则返回获取系统信息的结果
     */
    public int getSystemInfo(int tag, PosByteArray rspBuf) {
        // A null output buffer is rejected before any service call, because a match would need a
        // place to copy the data into.
        if (rspBuf == null) {
            PosLog.e(TAG, "getSystemInfo:: invalid parameters!");
            return -1;
        }

        // All system info is fetched with an empty TLV request, and the wanted tag is then
        // searched for locally.
        PosByteArray tlvBuf = new PosByteArray();
        int ret = getSystemInfo(new byte[]{}, tlvBuf);
        // The TLV reply is parsed only when the service reports 0 and actually filled a buffer.
        if (ret == 0 && tlvBuf.buffer != null) {
            PosTlv tlvObject = new PosTlv(tlvBuf.buffer);
            // The TLV objects are walked in order, and only the first object whose tag matches is
            // copied out.
            while(tlvObject.isValidObject()) {
                if (tlvObject.getTag() == tag) {
                    byte[] data = tlvObject.getData();
                    // Arrays.copyOf gives rspBuf its own array, separate from the parser's data.
                    rspBuf.buffer = Arrays.copyOf(data, data.length); // return value
                    rspBuf.len = data.length;
                    break;
                }
                tlvObject.nextObject();
            }
        }

        // The service's code is returned even when the tag is absent. For example, a reply of 0
        // without tag 0xA1 returns 0 and leaves rspBuf untouched, so callers should check
        // rspBuf.buffer.
        return ret;
    }

    /**
     * @brief 获取系统信息.
     * @param tlvObjects, TLV数据
     * @param rspBuf, 输出的TLV数据
     */
    public int getSystemInfo(byte[] tlvObjects, PosByteArray rspBuf) {
        // The overload taking a byte[] sends a caller-built TLV request straight to the service
        // and fills rspBuf with the raw TLV reply.
        try {
            return getService().getSystemInfo(tlvObjects, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @public
     * @brief set barcode scanner's led
     * @param enable: [true：打开条码枪灯] 或者 [false：关闭条码枪灯]
     */
    public int setScannerLed(boolean enable) {
        try {
            return getService().setScannerLed(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @public
     * @brief 打开钱箱
     */
    public int openCashbox() {
        try {
            return getService().openCashbox();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @class   getSpVersionEx
     * @brief   获取指定子系统的版本号
     */
    public String getSpVersionEx(int fieldsId) {
        try {
            return getService().getSpVersionEx(fieldsId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @class   setParametersEx
     * @brief   设置指定子系统的参数
     */
    public int setParametersEx(int modeId, byte[] data, PosByteArray rspBuf) {
        try {
            return getService().setParametersEx(modeId, data, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @public
     * @brief set barcode scanner's led on the given sp
     */
    public int setScannerLed(int spId, boolean enable) {
        // A one-byte TLV under tag 143 is built (1 for enable, 0 for disable) and sent through
        // setParametersEx with no response buffer.
        byte[] data = PosTlv.constructTlvObject(143, new byte[]{(byte) (enable ? 1 : 0)});
        return setParametersEx(spId, data, null);
    }

    /**
     * @public
     * @brief 打开指定子系统的钱箱
     * @return return 0 if successful,other mean fail
     */
    public int openCashbox(int spId) {
        // The cash box on a given sp takes two writes under tag 143, first {0x00, 0x00} and then
        // {0x00, 0x01}, with a 500 ms pause between them.
        byte[] data = PosTlv.constructTlvObject(143, new byte[]{0x00, 0x00});
        int ret = setParametersEx(spId, data, null);
        // The second write is sent only if the first returned 0, so the result is either the first
        // failing code or the second write's code.
        if (ret == 0) {
            PosUtils.delayms(500);
            data = PosTlv.constructTlvObject(143, new byte[]{0x00, 0x01});
            ret = setParametersEx(spId, data, null);
        }
        return ret;
    }

    /**
     * @class public
     * @brief 向指定子系统直接传输数据
     * @param[in] spId 子系统索引
     * @param[in] isAddMsgId 是否同步
     * @param[in] data 传输数据
     * @param[out] respData 回应的数据
     */
    public int transmitRawCmdEx(int spId, boolean isAddMsgId, byte[] data, PosByteArray respData) {
        try {
            return getService().transmitRawCmdEx(spId, isAddMsgId, data, respData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @public
     * @brief 设置临时射频寄存器的值
     * @param type, 寄存器类型，RF_REGISTER_XXX
     * @param address：寄存器地址，仅供RF_REGISTER_TYPE_A和RF_REGISTER_TYPE_B使用
     * @param value: 值
     */
    public int setRFTempRegister(int type, int address, int value) {
        int ret = -1;
        try {
            byte[] data = null;
            switch(type) {
                case RF_REGISTER_TYPE_A:
                case RF_REGISTER_TYPE_B:
                    // The address goes into the high byte and the value into the low byte. For
                    // example, address 0x12 with value 0x34 gives 0x1234. A value above 0xFF
                    // overlaps the address bits: 0x12 with 0x1FF gives 0x13FF.
                    int addr = ((address<<8)|value);
                    // The cast to short keeps only the low 16 bits, so only the low byte of the
                    // address survives.
                    data = PosTlv.constructTlvObject(type, (short)addr);
                    break;

                case RF_REGISTER_CACHE_BUF_SIZE:
                    // The cache buffer size uses the int overload; this case has to come before
                    // the default branch, whose range test would otherwise pick the byte encoding.
                    data = PosTlv.constructTlvObject(type, value);
                    break;

                default:
                    // Values in this range are cut to their low 8 bits, so a value of 300 is sent
                    // as 44.
                    if (type >= RF_REGISTER_TYPE_A_OCCV && type <= RF_REGISTER_TYPE_F_ANTENNA_GAIN) {
                        data = PosTlv.constructTlvObject(type, (byte)value);
                    } else {
                        data = PosTlv.constructTlvObject(type, value);
                    }
                    break;
            }

            // The TLV is sent through setRFTempRegisterRaw, which gives -1 if the binder throws;
            // any other nonzero code comes from the service.
            ret = setRFTempRegisterRaw(data);
            if (ret != 0) {
                PosLog.e(TAG, "setRFRegister:: failed!");
            }
        } catch (Exception e) {
            // Catching Exception also covers failures while building the TLV; ret then stays at
            // -1.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * @public
     * @brief 获取临时射频寄存器的值
     * @param type, 寄存器类型，RF_REGISTER_XXX
     * @param address：寄存器地址，仅供RF_REGISTER_TYPE_A和RF_REGISTER_TYPE_B使用
     */
    public int getRFTempRegisterValue(int type, int address) {
        int ret = -1;
        PosByteArray tlvBuf = new PosByteArray();

        try {
            // A null request asks for the whole temporary register set, and the wanted tag is then
            // searched for locally.
            ret = getService().getRFTempRegisterValueRaw(null, tlvBuf);
            if (ret == 0) {
                byte[] data;
                PosTlv tlvObject = new PosTlv(tlvBuf.buffer);
                while(tlvObject.isValidObject()) {
                    if (tlvObject.getTag() == type) {
                        data = tlvObject.getData();
                        switch(type) {
                            case RF_REGISTER_TYPE_A:
                            case RF_REGISTER_TYPE_B:
                                // data is a list of [address][value] pairs
                                for (int i = 0; i < data.length; i += 2) {
                                    if ((data[i] & 0xFF) == address) {
                                        return data[i + 1] & 0xFF;
                                    }
                                }
                                // If no pair matches, the scan moves on to later TLV objects; if
                                // nothing else matches, the method returns ret, which is 0 here.
                                break;
                            default:
                                // The data length chooses the decoding: 1 byte is read unsigned,
                                // while 2 and 4 bytes are read big-endian through PosUtils.
                                switch (data.length) {
                                    case 1:
                                        return data[0] & 0xFF;

                                    case 2:
                                        return PosUtils.bytesToShortBe(data);

                                    case 4:
                                        return PosUtils.bytesToIntBe(data);

                                    default:
                                        // Any other length is only logged, the walk continues, and
                                        // the final result falls back to the service's code.
                                        PosLog.e(TAG, "getRFTempRegisterValue:: Parse value length error, len= " + data.length);
                                        break;
                                }
                                break;
                        }
                    }

                    tlvObject.nextObject();
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // This is reached only when no value was returned; the result is the service code, or -1
        // after a RemoteException.
        return ret;
    }


    /**
     * @public
     * @brief 获取天线性能
     * @param[out] rspBuf：天线性能数据
     */
    public int getAntennaPerformance(PosByteArray rspBuf) {
        try {
            return getService().getAntennaPerformance(rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @class   setSpCmdTimeout
     * @brief   设置发送命令到最后一个子系统的超时时间
     * @param timeoutMs, 超时时间，单位：毫秒
     */
    public int setSpCmdTimeout(long timeoutMs) {
        // The last sp's index is the count minus one; for example, a count of 2 targets spId 1,
        // and a count of 0 passes -1.
        return setSpCmdTimeout(POIServiceManager.getDefault().getNumberOfSp() - 1, timeoutMs);
    }

    /**
     * @class   setSpCmdTimeout
     * @brief   设置发送命令到指定子系统的超时时间
     * @param spId, 子系统索引
     * @param timeoutMs, 超时时间，单位：毫秒
     */
    public int setSpCmdTimeout(int spId, long timeoutMs) {
        try {
            return getService().setSpCmdTimeout(spId, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }


    /**
     * @public
     * @brief Set application scene
     * @param[in] scene: PAYMENT_APPLICATION_SCENE_XXX
     * @return return 0 if successful, other mean fail
     */
    public int setApplicationScene(int scene) {
        try {
            return getService().setApplicationScene(scene);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @public
     * @brief get current application scene
     * @return If success, return current application scene(PAYMENT_APPLICATION_SCENE_XXX),  other mean fail
     */
    public int getCurrentApplicationScene() {
        try {
            return getService().getCurrentApplicationScene();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @class public
     * @brief 注册事件
     * @param eventListener
     */
    public void registerListener(EventListener eventListener) {
        synchronized (mListeners) {
            if (DEBUG) {
                PosLog.d(TAG, "registerListener listener= " + eventListener);
            }

            // A null or already registered listener is ignored, which keeps each listener to one
            // callback per event.
            if (eventListener != null && !mListeners.contains(eventListener)) {
                if (!POIServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    // When multi-user callbacks are not supported, the new listener replaces all
                    // earlier ones. The list then has size 1, so the stub is registered with the
                    // service again.
                    mListeners.clear();
                }

                mListeners.add(eventListener);
                // Only the transition from an empty list to one listener registers the shared stub
                // with the service.
                if (mListeners.size() == 1) {
                    try {
                        getService().registerListener(mAccessoryListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // The listener is removed again on failure, so that a later
                        // registerListener call retries the service registration.
                        mListeners.remove(eventListener);
                    }
                }
            }
        }
    }

    /**
     * @class public
     * @brief 注销事件
     * @param eventListener
     */
    public void unregisterListener(EventListener eventListener) {
        if (DEBUG) {
            PosLog.d(TAG, "unregisterListener listener= " + eventListener);
        }

        synchronized (mListeners) {
            // Removing a listener that is not present still triggers the service unregister call
            // if the list is empty.
            mListeners.remove(eventListener);
            if (mListeners.size() == 0) {
                try {
                    getService().unregisterListener(mAccessoryListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @class private
     * @brief 将服务回调的事件分发给已注册的监听器
     */
    private class EventHandler extends Handler {
        /**
         * This is the manager passed back to listeners as the first callback argument, always the
         * singleton.
         */
        private POIGeneralAPI mAccessoryManager;

        public EventHandler(POIGeneralAPI manager, Looper looper) {
            super(looper);
            mAccessoryManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            // This runs on the looper thread chosen by the POIGeneralAPI constructor, not on the
            // binder thread that received the event.
            switch (msg.what) {
                case ACCESSORY_MSG_ONINFO:
                    synchronized (mListeners) {
                        // A copy is iterated, so a listener can register or unregister from inside
                        // its callback on this thread without disturbing the loop. Other threads
                        // block on the monitor until dispatch ends.
                        for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onInfo listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                }
                                // Each callback has its own try block, so one throwing listener
                                // does not stop delivery to the others.
                                listener.onInfo(mAccessoryManager, msg.arg1, msg.arg2);
                            } catch (Exception ex) {
                                PosLog.e(TAG, "Listener for onInfo failed", ex);
                            }
                        }
                    }
                    break;

                case ACCESSORY_MSG_ONERROR:
                    synchronized (mListeners) {
                        for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onError listener= " + listener + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                }
                                listener.onError(mAccessoryManager, msg.arg1, msg.arg2);
                            } catch (Exception ex) {
                                PosLog.e(TAG, "Listener for onError failed", ex);
                            }
                        }
                    }
                    break;

                case ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET:
                    synchronized (mListeners) {
                        for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
                            try {
                                if (DEBUG) {
                                    PosLog.d(TAG, "onTransmitRawCmdRet listener= " + listener);
                                }
                                // Every listener receives the same byte array reference taken from
                                // msg.obj.
                                listener.onTransmitRawCmdRet(mAccessoryManager, (byte[])msg.obj);
                            } catch (Exception ex) {
                                PosLog.e(TAG, "Listener for onTransmitRawCmdRet failed", ex);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * @class private
     * @brief 接收服务端回调，并转发给EventHandler
     */
    private class AccessoryListener extends IPosAccessoryListener.Stub {
        @Override
        public void onInfo(int errType, int errCode) {
            // With no handler, the event is dropped instead of being delivered on the binder
            // thread.
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONINFO, errType, errCode));
            }
        }

        @Override
        public void onError(int errType, int errCode) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONERROR, errType, errCode));
            }
        }

        @Override
        public void onTransmitRawCmdRet(byte[] arrayByte) {
            if (mEventHandler != null) {
                // The response bytes travel in msg.obj, since the integer arguments cannot carry
                // an array.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(ACCESSORY_MSG_ONTRANSMIT_RAW_CMD_RET, arrayByte));
            }
        }
    }
}
