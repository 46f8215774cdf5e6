package jp.co.calronex.kbcapp.bean;

/**
 * StepInfo
 */
public class StepInfo implements Cloneable{
	/**
	 * Records that start with latestValue at -1 and stepcount and timestamp at 0; clone copies
	 * every field through Object.clone, including the private id.
	 */
	private int id;
	public int latestValue = -1;
	public int stepcount = 0;
	public long timestamp = 0;
	public String deviceTime;

	public int getId() {
		return id;
	}
	public StepInfo clone() {
		StepInfo stepInfo = null;
		try {
			stepInfo = (StepInfo)super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stepInfo;
	}
}
