package com.ibm.saext.data;

import com.ibm.saext.general.WmSystemValues;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Settings of one soft-alarm definition. Hard-fail and network domain start from system defaults,
 * and parseMessage can override them per definition from tags in the message text.
 */
public class SADefinition {

    public static final int STDDEVI_AGGREGATOR = 4;
    /**
     * Only this aggregator id makes the KPI procedures receive the hard-fail value; every other id
     * sends SQL NULL.
     */
    public static final int STDDEVII_AGGREGATOR = 5;

    /** logger object */
    private static final Logger _logger = Logger.getLogger(SADefinition.class);

    private int _id;
    private int _taskId;
    private int _timeRangeValue;
    private String _message;
    private String _severity;
    private String _name;
    private String _networkDomain;
    private String _neType;
    private int _aggregatorId;
    private double _dataPeriodMin;
    private double _thresholdValue;
    /**
     * Instance initializers run after the static block has finished, so each new definition starts
     * from the configured default.
     */
    private double _hardFail = _defaultHardFail;
    private Timestamp _timestamp;
    
	private static final char TAG_SEPARATOR = ':';
	private static final String HARDFAIL_TAG = "TAG_HARDFAIL";
	private static final String NETWORKDOMAIN_TAG = "TAG_NETWORKDOMAIN";
	
	private static double _defaultHardFail = 0.0;
	private static String _defaultNetworkDomain = null;
	
	
	static
	{
		WmSystemValues sysVal = WmSystemValues.getInstance();
		
		// This value must parse as a double. Otherwise class initialization fails and no
		// definition can be created.
		_defaultHardFail = Double.parseDouble(sysVal.getValue("SAEXT_TAG_HARDFAIL"));
		_defaultNetworkDomain = sysVal.getValue("SAEXT_TAG_NETWORKDOMAIN");
	}
    
    public SADefinition() {
    	// The default is set here so that parseMessage only has to override it when a tag is
    	// present.
    	this._networkDomain = _defaultNetworkDomain; 
    }

    /**
     * @return Returns the aggregatorId.
     */
    public int getAggregatorId() {
        return _aggregatorId;
    }

    /**
     * @param aggregatorId
     *            The aggregatorId to set.
     */
    public void setAggregatorId(int aggregatorId) {
        this._aggregatorId = aggregatorId;
    }

    /**
     * @return Returns the thresholdValue.
     */
    public double getThresholdValue() {
        return _thresholdValue;
    }

    /**
     * @param thresholdValue
     *            The threshold value to set
     */
    public void setThresholdValue(double thresholdValue) {
        this._thresholdValue = thresholdValue;
    }

    /**
     * @return ID
     */
    public int getId() {
        return _id;
    }

    /**
     * @param id
     *            The ID to set
     */
    public void setId(int id) {
        this._id = id;
    }

    /**
     * @return taskId
     */
    public int getTaskId() {
        return _taskId;
    }

    /**
     * @param taskId
     *            The taskId to set
     */
    public void setTaskId(int taskId) {
        this._taskId = taskId;
    }

    /**
     * @return name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * @return severity
     */
    public String getSeverity() {
        return _severity;
    }

    /**
     * @param severity
     *            the severity to set
     */
    public void setSeverity(String severity) {
        this._severity = severity;
    }

    /**
     * @return timeRangeValue
     */
    public int getTimeRangeValue() {
        return _timeRangeValue;
    }

    /**
     * @param timeRangeValue
     *            the timeRangeValue to set
     */
    public void setTimeRangeValue(int timeRangeValue) {
        this._timeRangeValue = timeRangeValue;
    }

    /**
     * @return message
     */
    public String getMessage() {
        return _message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this._message = message;
    }

    /**
     * @return dataPeriodMin
     */
    public double getDataPeriodMin() {
      return _dataPeriodMin;
    }

    /**
     * @param dataPeriodMin the dataPeriodMin to set
     */
    public void setDataPeriodMin(double dataPeriodMin) {
      this._dataPeriodMin = dataPeriodMin;
    }

		
    /**
     * @return Returns the timestamp.
     */
    public Timestamp getTimestamp() {
        return _timestamp;
    }

    /**
     * @param timestamp The timestamp to set.
     */
    public void setTimestamp(Timestamp timestamp) {
        this._timestamp = timestamp;
    }

	/**
	 * @return Returns the neType.
	 */
	public String getNeType() {
		return _neType;
	}
	
	/**
	 * @param neType The neType to set.
	 */
	public void setNeType(String neType) {
		this._neType = neType;
	}
	
	/**
	 * @return Returns the hardfail.
	 */
	public double getHardFail() {
		return _hardFail;
	}
	
	/**
	 * @return Returns the networkDomain.
	 */
	public String getNetworkDomain() {
		return _networkDomain;
	}
	
    /**
     * Tries to parse the message column and determine whether a custom hard-fail
     * or network domain value is present.
     */
	public void parseMessage() {
		if (_logger.isDebugEnabled()) {
			_logger.debug(new StringBuffer().append("determineHardFail: ").append(_message).toString());
		}
		
		// The message may hold literal backslash-r and backslash-n sequences. Turning them into
		// real line breaks lets the whitespace split below treat them as separators.
		String processedText = StringUtils.replace(_message, "\\r", "\r");
		processedText = StringUtils.replace(processedText, "\\n", "\n");
		// For example, "TAG_HARDFAIL:2.5 TAG_NETWORKDOMAIN:core" gives two tokens, which set
		// hard-fail to 2.5 and the domain to "core".
		String[] tags = StringUtils.split(StringUtils.defaultString(processedText));
		for (int i = 0; i < tags.length; i++) {
			String[] tag = StringUtils.split(tags[i], TAG_SEPARATOR);
			// A token must split into exactly two parts. "TAG_HARDFAIL" alone or "a:b:c" is
			// skipped, and since the split drops empty parts, "TAG_HARDFAIL:" is skipped too.
			if (tag.length == 2) {
				// Tag names match case-insensitively, and a later tag of the same name overrides
				// an earlier one.
				if (HARDFAIL_TAG.equalsIgnoreCase(tag[0])) {
					// A non-numeric value throws NumberFormatException out of this method. Tags
					// handled before it keep their effect.
					this._hardFail = Double.parseDouble(tag[1]);
				} else if (NETWORKDOMAIN_TAG.equalsIgnoreCase(tag[0])) {
					this._networkDomain = tag[1];
				}
			}
		}		
	}
	
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append(" ALARM DEF [ ID = ").append(_id);
        sb.append(", NAME = ").append(_name);
        sb.append(", TASKID = ").append(_taskId);
        sb.append(", TIMESTAMP = ").append(_timestamp);
        sb.append(", TIMERANGE_VALUE = ").append(_timeRangeValue);
        sb.append(", DATAPERIODMIN = ").append(_dataPeriodMin);
        sb.append(", MESSAGE = ").append(_message);
        sb.append(", THRESHOLD_VALUE = ").append(_thresholdValue);
        sb.append(", AGGREGATORID = ").append(_aggregatorId);
        sb.append(", SEVERITY = ").append(_severity);
        sb.append(", NE_TYPE = ").append(_neType);
        sb.append(", HARDFAIL = ").append(_hardFail);
        sb.append(", NETWORKDOMAIN = ").append(_networkDomain);
        sb.append("]");

        return sb.toString();
    }
}
