package com.motorola.gesture.action;

/**
 * Parameter structure for an action
 * 
 */
public class ActionParams {

	/**
	 * Absent parameters default to empty strings, but a null passed in stays null.
	 * GesActionController stores each one through String.valueOf, which writes a null as the text
	 * "null".
	 */
	private String mP1;
	private String mP2;
	private String mP3;
	private String mP4;
	private String mP5;

	/**
	 * Constructor
	 */
	public ActionParams() {
		// All five parameters start as empty strings.
		initParams();
	}

	/**
	 * Constructor
	 * 
	 * @param param1
	 *            , a string type parameter
	 */
	public ActionParams(String param1) {
		initParams(param1);
	}

	/**
	 * Constructor
	 * 
	 * @param param1
	 *            , a string type parameter
	 * @param param2
	 *            , a string type parameter
	 */
	public ActionParams(String param1, String param2) {
		initParams(param1, param2);
	}

	/**
	 * Constructor
	 * 
	 * @param param1
	 *            , a string type parameter
	 * @param param2
	 *            , a string type parameter
	 * @param param3
	 *            , a string type parameter
	 */
	public ActionParams(String param1, String param2, String param3) {
		initParams(param1, param2, param3);
	}

	public ActionParams(String param1, String param2, String param3,
			String param4) {
		initParams(param1, param2, param3, param4);
	}

	/**
	 * Constructor. Max parameter count is 5. Each parameter is a string type
	 * parameter<br>
	 */
	public ActionParams(String param1, String param2, String param3,
			String param4, String param5) {
		initParams(param1, param2, param3, param4, param5);
	}

	/**
	 * initialize local parameters<br>
	 */
	private void initParams() {
		// Every field starts as "" so that unset parameters never read as null.
		this.mP5 = "";
		this.mP4 = "";
		this.mP3 = "";
		this.mP2 = "";
		this.mP1 = "";
	}

	/**
	 * initialize local parameters with parameter 1<br>
	 * 
	 * @param param1
	 *            , param 1, a string type parameter
	 */
	private void initParams(String param1) {
		// Each overload delegates to the next smaller one and then sets its own slot. For example,
		// the three-argument form sets P1, P2 and P3 and leaves P4 and P5 as "".
		initParams();
		this.mP1 = param1;
	}

	/**
	 * initialize local parameters with parameters 1 2<br>
	 * 
	 * @param param1
	 *            , param 1, a string type parameter
	 * @param param2
	 *            , param 2, a string type parameter
	 */
	private void initParams(String param1, String param2) {
		initParams(param1);
		this.mP2 = param2;
	}

	/**
	 * initialize local parameters with parameters 1 2 3<br>
	 * 
	 * @param param1
	 *            , param 1, a string type parameter
	 * @param param2
	 *            , param 2, a string type parameter
	 * @param param3
	 *            , param 3, a string type parameter
	 */
	private void initParams(String param1, String param2, String param3) {
		initParams(param1, param2);
		this.mP3 = param3;
	}

	private void initParams(String param1, String param2, String param3,
			String param4) {
		initParams(param1, param2, param3);
		this.mP4 = param4;
	}

	/**
	 * initialize local parameters with param1~param5<br>
	 * 
	 * @param param1
	 *            , param 1, a string type parameter
	 * @param param2
	 *            , param 2, a string type parameter
	 * @param param3
	 *            , param 3, a string type parameter
	 * @param param4
	 *            , param 4, a string type parameter
	 * @param param5
	 *            , param 5, a string type parameter
	 */
	private void initParams(String param1, String param2, String param3,
			String param4, String param5) {
		initParams(param1, param2, param3, param4);
		// After this chain every slot holds exactly the value passed in, null included.
		this.mP5 = param5;
	}

	/**
	 * Retrieve the value of parameter 1<br>
	 */
	public String getP1() {
		return this.mP1;
	}

	/**
	 * Retrieve the value of parameter 2<br>
	 */
	public String getP2() {
		return this.mP2;
	}

	/**
	 * Retrieve the value of parameter 3<br>
	 */
	public String getP3() {
		return this.mP3;
	}

	/**
	 * Retrieve the value of parameter 4<br>
	 */
	public String getP4() {
		return this.mP4;
	}

	/**
	 * Retrieve the value of parameter 5<br>
	 */
	public String getP5() {
		return this.mP5;
	}

}
