/*
 * Represents one device connection backed by native code. A Peer is built with a connection method
 * and connected through connect, which picks either the DVR or the ONVIF native call. It is then
 * used to query channels, disks, relays and logs, to create live or recorded streams, to manage
 * push registration and to run the twoway calls. release frees native state, and three listener
 * hooks inherited from NativeBaseObject are native here, so those event setters reach native code.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer;

import bridavex.swiftconnection.ICatchEnumConnectionMethod;
import bridavex.swiftconnection.Native.NativeBaseObject;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Channel.PeerChannel;
import bridavex.swiftconnection.Native.PeerSDK.Peer.HDDList.PeerHDD;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerPTZ;
import bridavex.swiftconnection.Native.PeerSDK.Peer.IO.PeerRelay;
import bridavex.swiftconnection.Native.PeerSDK.Peer.LogList.PeerLog;
import bridavex.swiftconnection.Native.PeerSDK.Peer.RecordList.PeerRecordList;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Recorder.PeerRecorder;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Scheduler.PeerScheduler;
import bridavex.swiftconnection.Native.PeerSDK.Peer.Stream.PeerStream;
import bridavex.swiftconnection.Native.PeerSDK.Type.DateTime;

public class Peer extends NativeBaseObject {
    public static final String TAG = "__Peer__";
    /**
     * These methods are static, so they act on the native library as a whole rather than on a
     * single Peer instance.
     */
    public static native void  startup();
    public static native void  cleanup();
    public native String Type();
    public native String getDeviceUUID();
    public native String getVersion();
    //----------------------------------------------------------------------------------------------------------------
    //                                              native
    //----------------------------------------------------------------------------------------------------------------
    public Peer() {
        // The default is the DVR connection method, passed as the enum constant's ordinal, so
        // nativeInit receives the same kind of int that the other constructor takes.
        nativeInit(ICatchEnumConnectionMethod.IC_METHOD_DVR.ordinal());
    }
    public Peer(int method){
        nativeInit(method);
    }


    public void release() {
        nativeRelease();
    }

    public boolean connect(String host, int port, String username, String password, String serial, boolean retry) {
        // The serial doubles as a selector. Only an exact, case-sensitive match of this literal
        // goes to connectDVR; every other value, such as "ABC123", goes to connectOnvif. A null
        // serial throws NullPointerException before any native call.
        if( serial.equals("Maya_Mobile") ) {
            return connectDVR(host, port, username, password, serial, retry);
        }else  {
            return connectOnvif(host, port, username, password, serial, retry);
        }
    }

    protected native void nativeInit(int method);
    @Override
    protected native void nativeRelease();
    /**
     * Both connect variants are public, so callers may skip connect and choose the protocol
     * directly.
     */
    public native boolean connectDVR(String host, int port, String username, String password, String serial, boolean retry);
    public native boolean connectOnvif(String host, int port, String username, String password, String serial, boolean retry);
    public native boolean hasPermission(int mode);
    public native void ack();
    public native boolean isSupportedDeviceUUID();
    public native boolean isSupportedPushNotification();
    //----------------------------------------------------------------------------------------------------------------------------
    public native PeerChannel[] getChannels();
    public native PeerScheduler getScheduler();
    public native PeerPTZ getPTZ();
    public native PeerRecorder getRecorder();
    public native PeerHDD[] getHDDList();
    public native PeerRelay[] getRelays();
    public native int getRelayMode(int relay);
    public native int getRelayContinueTime(int relay);
    public native boolean setRelayMode(int relay, int mode, int seconds);
    public native boolean setManualRelayDuration(int relay, int seconds);
    public native PeerLog[] getLogList();
    //----------------------------------------------------------------------------------------------------------------------------
    public native void createRecordList(PeerRecordList recordList);
    public native boolean createLiveStream(PeerStream stream);
    /**
     * There are two overloads: one takes only a start time, the other a start and an end time.
     * Both take the PeerStream to use and return a boolean.
     */
    public native boolean createRecordedStream(DateTime startDateTime, PeerStream stream);
    public native boolean createRecordedStream(DateTime startDateTime, DateTime endDateTime, PeerStream stream);
    //----------------------------------------------------------------------------------------------------------------------------
    public native boolean isPushNotificationRegistered(String token);
    public native boolean registerPushNotification(String token, String clientID);
    public native boolean unregisterPushNotification(String token);

    public native void twowayInit(String host, int port, String username, String password);

    public native boolean twowayBegin();
    public native boolean twowaySendbuffer(byte[] data, int size );
    public native void    twowayEnd();
    public native boolean twowayIsstop();

    public native void   ADPCMEncoderInit(int files,int bufFormat,int setEncFormat);
    public native void   ADPCMEncoderProcess(short[] CombinedDataBytes,int inLen,byte[] adPackage,int adPackageSize);

    /**
     * The status codes start at 10, not 0. connectStatus is a plain public field that starts at
     * None, and no method in this class changes it.
     */
    public class ConnectStatus{
        public static final int None = 10;
        public static final int Connecting = 11;
        public static final int Connected = 12;
        public static final int Disconnected = 13;
    }

    public int connectStatus = ConnectStatus.None;

    /**
     * These are plain public fields that no method in this class reads or writes.
     */
    public String save_peer_host;//存储主机
    public int    save_peer_port;//存储端口号
    public String save_peer_user;//存储用户名
    public String save_peer_pass;//存储密码
    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    @Override
    protected native void addErrorOccurredListener(ErrorOccurredListener listener);
    /**
     * This and the neighbouring native overrides replace NativeBaseObject's empty hooks for the
     * error, video-loss and video-motion listeners. As a result, those setters on a Peer register
     * with native code, while the other four setters only store the field.
     */
    @Override
    protected native void addVideoLossChangedListener(VideoLossChangedListener listener);
    @Override
    protected native void addVideoMotionChangedListener(VideoMotionChangedListener listener);
    public native int getOutputVideoFormat();
    public native void setVideoFormatDetectMethod(int videoFormatDetectMethod);
    public native int getVideoFormatDetectMethod();
    public native boolean isAvailableVideoFormatDetection(int videoFormatDetectMethod);
}
