/*
 * Maps numeric log types to display text. The thirty constants 0 to 29 name each type, and
 * tostring turns a value into the string resource chosen for it. Values arrive as plain ints, so
 * any int can reach tostring, and those outside the listed cases fall back to the fixed text
 * Undefined.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.LogList.Type;

import android.content.Context;

import bridavex.swiftconnection.R;

public class LogType {

	/**
	 * Declared final so they are compile-time constants usable as case labels in tostring; the
	 * values run without gaps from 0 to 29.
	 */
	public final static int LogType_PowerOn = 0;
	public final static int LogType_RecordCH = 1;
	public final static int LogType_VLoss = 2;
	public final static int LogType_Sensor = 3;
	public final static int LogType_Motion = 4;
	public final static int LogType_Login = 5;
	public final static int LogType_Logout = 6;
	public final static int LogType_ConfigExport = 7;
	public final static int LogType_ConfigDefault = 8;
	public final static int LogType_ConfigImport = 9;
	public final static int LogType_LogExport = 10;
	public final static int LogType_LogClear = 11;
	public final static int LogType_ChangeDateTime = 12;
	public final static int LogType_ChangeRecordSetting = 13;
	public final static int LogType_HDDFormat = 14;
	public final static int LogType_HDDSet = 15;
	public final static int LogType_Upgrade = 16;
	public final static int LogType_Backup = 17;
	public final static int LogType_ChangeAdminPass = 18;
	public final static int LogType_NoHDD = 19;
	public final static int LogType_HDDFull = 20;
	public final static int LogType_HDDError = 21;
	public final static int LogType_MCUError = 22;
	public final static int LogType_SystemError = 23;
	public final static int LogType_WriteError = 24;
	public final static int LogType_Reboot = 25;
	public final static int LogType_VLossStop = 26;
	public final static int LogType_SensorStop = 27;
	public final static int LogType_MotionStop = 28;
	public final static int LogType_PowerOff = 29;

	/**
	 * Looks the text up through the given context's resources, so it follows the device's current
	 * locale. Example: value 0 yields the powerOn string and value 29 the powerOff string, while
	 * 30 or -1 match no case and return Undefined.
	 */
	static public String tostring(Context context, int value) {
		// Default kept when no case matches; only matching cases touch the context, so an unknown
		// value returns this even with a null context, while a known value with a null context
		// throws NullPointerException.
		String re = "Undefined";
		// Each case assigns re and breaks, so one resource lookup happens per known value;
		// removing a break would fall through and return the next case's text instead.
		switch (value) {
		case LogType_PowerOn:
			re = context.getResources().getString(R.string.powerOn);
			break;
		case LogType_RecordCH:
			re = context.getResources().getString(R.string.error);
			break;
		case LogType_VLoss:
			re = context.getResources().getString(R.string.videoLoss);
			break;
		case LogType_Sensor:
			re = context.getResources().getString(R.string.sensor);
			break;
		case LogType_Motion:
			re = context.getResources().getString(R.string.videoMotion);
			break;
		case LogType_Login:
			re = context.getResources().getString(R.string.userLogin);
			break;
		case LogType_Logout:
			re = context.getResources().getString(R.string.userLogout);
			break;
		case LogType_ConfigExport:
			re = context.getResources().getString(R.string.exportConfiguration);
			break;
		case LogType_ConfigDefault:
			re = context.getResources().getString(R.string.resetConfiguration);
			break;
		case LogType_ConfigImport:
			re = context.getResources().getString(R.string.importConfiguration);
			break;
		case LogType_LogExport:
			re = context.getResources().getString(R.string.exportLogs);
			break;
		case LogType_LogClear:
			re = context.getResources().getString(R.string.clearLogs);
			break;
		case LogType_ChangeDateTime:
			re = context.getResources().getString(R.string.changeDateTime);
			break;
		case LogType_ChangeRecordSetting:
			re = context.getResources().getString(R.string.chageRecordConfig);
			break;
		case LogType_HDDFormat:
			re = context.getResources().getString(R.string.hddFormat);
			break;
		case LogType_HDDSet:
			re = context.getResources().getString(R.string.setHddRecordFlag);
			break;
		case LogType_Upgrade:
			re = context.getResources().getString(R.string.systemUpgrade);
			break;
		case LogType_Backup:
			re = context.getResources().getString(R.string.backup);
			break;
		case LogType_ChangeAdminPass:
			re = context.getResources().getString(R.string.setAdminPassword);
			break;
		case LogType_NoHDD:
			re = context.getResources().getString(R.string.noHdd);
			break;
		case LogType_HDDFull:
			re = context.getResources().getString(R.string.hddFull);
			break;
		case LogType_HDDError:
			re = context.getResources().getString(R.string.hddError);
			break;
		case LogType_MCUError:
			re = context.getResources().getString(R.string.mcuError);
			break;
		case LogType_SystemError:
			re = context.getResources().getString(R.string.systemError);
			break;
		case LogType_WriteError:
			re = context.getResources().getString(R.string.writeError);
			break;
		case LogType_Reboot:
			re = context.getResources().getString(R.string.reboot);
			break;
		case LogType_VLossStop:
			re = context.getResources().getString(R.string.videoLossStop);
			break;
		case LogType_SensorStop:
			re = context.getResources().getString(R.string.sensorStop);
			break;
		case LogType_MotionStop:
			re = context.getResources().getString(R.string.videoMotionStop);
			break;
		case LogType_PowerOff:
			re = context.getResources().getString(R.string.powerOff);
			break;
		}
		// A resource id with no entry would make getString throw Resources.NotFoundException
		// before this return is reached.
		return re;
	}

}
