package com.ibm.saext.data;

import com.ibm.saext.general.WmSystemValues;

/**
 * One soft-alarm row. The instance id and the four numeric values come from the alarm cursor. The
 * location strings stay null until the enrichment procedure fills them in.
 */
public class ExternalPayload {
	
	private int _instanceId;
	private String _bscName = null;
	private String _sectorName = null;
	private String _locationAreaCode = null;
	private String _cellId = null;
	private double _currentValue;
	private double _historicalAvg;
	private int    _historicalSamples;
	private double _alarmDelta;

	/**
	 * These are static, so every payload reports the same tech, vendor and origin. They are read
	 * once when the class loads and have no setters.
	 */
	private static String _tech = null;
	private static String _vendor = null;
	private static String _origin = null;
	
	//-----------------------------------
	// Get the system values for the non-db fields
	//-----------------------------------
	static {
		// Whatever getValue returns here is kept unchanged for as long as the class stays loaded,
		// and is passed as is to the enqueue call.
		WmSystemValues sysVal = WmSystemValues.getInstance();
		
		_tech = sysVal.getValue("SAEXT_TECH");
		_vendor = sysVal.getValue("SAEXT_VENDOR");
		_origin = sysVal.getValue("SAEXT_ORIGIN");
	}

	/**
	 * @return Returns the historicalSamples.
	 */
	public int getHistoricalSamples() {
		return _historicalSamples;
	}
	/**
	 * @param historicalSamples The historicalSamples to set.
	 */
	public void setHistoricalSamples(int historicalSamples) {
		_historicalSamples = historicalSamples;
	}
	/**
	 * @return Returns the locationAreaCode.
	 */
	public String getLocationAreaCode() {
		return _locationAreaCode;
	}
	/**
	 * @param locationAreaCode The locationAreaCode to set.
	 */
	public void setLocationAreaCode(String locationAreaCode) {
		_locationAreaCode = locationAreaCode;
	}
	/**
	 * @return Returns the bscName.
	 */
	public String getBscName() {
		return _bscName;
	}
	/**
	 * @param bscName The bscName to set.
	 */
	public void setBscName(String bscName) {
		_bscName = bscName;
	}
	/**
	 * @return Returns the currentValue.
	 */
	public double getCurrentValue() {
		return _currentValue;
	}
	/**
	 * @param currentValue The currentValue to set.
	 */
	public void setCurrentValue(double currentValue) {
		_currentValue = currentValue;
	}
	/**
	 * @return Returns the historicalAvg.
	 */
	public double getHistoricalAverage() {
		return _historicalAvg;
	}
	/**
	 * @param historicalAverage The historicalAvg to set.
	 */
	public void setHistoricalAverage(double historicalAverage) {
		_historicalAvg = historicalAverage;
	}
	/**
	 * @return Returns the instanceId.
	 */
	public int getInstanceId() {
		return _instanceId;
	}
	/**
	 * @param instanceId The instanceId to set.
	 */
	public void setInstanceId(int instanceId) {
		_instanceId = instanceId;
	}
	/**
	 * @return Returns the sectorName.
	 */
	public String getSectorName() {
		return _sectorName;
	}
	/**
	 * @param sectorName The sectorName to set.
	 */
	public void setSectorName(String sectorName) {
		_sectorName = sectorName;
	}
	
	/**
	 * @return Returns the alarmDelta.
	 */
	public double getAlarmDelta() {
		return _alarmDelta;
	}
	/**
	 * @param alarmDelta The alarmDelta to set.
	 */
	public void setAlarmDelta(double alarmDelta) {
		_alarmDelta = alarmDelta;
	}
	
	/**
	 * @return Returns the tech.
	 */
	public String getTech() {
		return _tech;
	}
	/**
	 * @return Returns the vendor.
	 */
	public String getVendor() {
		return _vendor;
	}
	
	/**
	 * @return Returns the origin.
	 */
	public String getOrigin() {
		return _origin;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The static system values are printed next to the per-row fields, so this output also
		// shows the configuration in effect.
		StringBuffer sb = new StringBuffer(512);
		sb.append(" EXTERNAL PAYLOAD DATA [ INSTANCEID = ").append(_instanceId);
		sb.append(",TECH = ").append(_tech);
		sb.append(", BSC_NAME = ").append(_bscName);
		sb.append(", SECTOR_NAME = ").append(_sectorName);
		sb.append(", VENDOR = ").append(_vendor);
		sb.append(", LOCAL_AREA_CODE = ").append(_locationAreaCode);
		sb.append(", CELLID = ").append(_cellId);
		sb.append(", ORIGIN = ").append(_origin);
		
		sb.append(", CURRENT_VALUE = ").append(_currentValue);
		sb.append(", HISTORICAL_AVG = ").append(_historicalAvg);
		sb.append(", HISTORICAL_SAMPLES = ").append(_historicalSamples);
		sb.append(", ALARM_DELTA = ").append(_alarmDelta);
		
		sb.append("]");
		
		return sb.toString();
	}
	/**
	 * @return Returns the cellId.
	 */
	public String getCellId() {
		return _cellId;
	}
	/**
	 * @param cellId The cellId to set.
	 */
	public void setCellId(String cellId) {
		_cellId = cellId;
	}
}
