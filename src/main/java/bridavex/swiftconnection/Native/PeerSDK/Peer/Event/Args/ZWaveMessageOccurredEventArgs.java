/*
 * Plain Java event payload for a Z-Wave message: the constructor copies six integer readings into
 * fields, each getter returns one of them unchanged, and nativeRelease does nothing.
 */
package bridavex.swiftconnection.Native.PeerSDK.Peer.Event.Args;

import bridavex.swiftconnection.Native.NativeObject;

public class ZWaveMessageOccurredEventArgs extends NativeObject
{
	public final static String TAG = "_ZWaveMessageEventArgs__";
	
	// Members
	protected int m_nScenarioType; 
	protected int m_nNodeID;
	protected int m_nAlarm; 
	protected int m_nSwitch;
	protected int m_nTamper; 
	protected int m_nTemperature;
	// Constructs
	public ZWaveMessageOccurredEventArgs(int scenario_type, int node_id, int alarm, int switched, int tamper, int temperature)
	{
		m_nScenarioType = scenario_type;
		m_nNodeID = node_id;
		m_nAlarm = alarm;
		m_nSwitch = switched;
		m_nTamper = tamper;
		m_nTemperature = temperature;
	}

	// Properties
	public int getScenarioType() {return m_nScenarioType;}
	public int getNodeID() {return m_nNodeID;}
	public int getAlarm() {return m_nAlarm;}
	public int getSwitch() {return m_nSwitch;}
	public int getTamper() {return m_nTamper;}
	public int getTemperature() {return m_nTemperature;}
	
	// Native Methods
	protected void nativeRelease()
	{
		
	}
}
