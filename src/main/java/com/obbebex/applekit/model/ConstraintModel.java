/*
 * Holds the string attributes of one layout constraint and converts the numeric ones on demand,
 * with 1 as the default multiplier and 0 as the default constant.
 */
package com.obbebex.applekit.model;

public class ConstraintModel  {

	protected String firstItem;
	protected String firstAttribute;
	protected String secondItem;
	protected String secondAttribute;
	protected String multiplier;
	protected String constant;
	protected String id;
	
	public String getId() {
		
		return id;
	}

	public String getFirstItem() {
		return firstItem;
	}

	public String getFirstAttribute() {
		
		return firstAttribute;
	}

	public String getSecondItem() {
		
		return secondItem;
	}

	public String getSecondAttribute() {
		return this.secondAttribute;
	}

	/**
	 * A multiplier written as a ratio is divided out, so 16:9 gives about 1.778, while a plain
	 * number is parsed as it is. Text that is not a number throws NumberFormatException.
	 */
	public double getMultiplier() {
		if (multiplier!=null) {
			if(multiplier.indexOf(":")!=-1){
				String[] nums = multiplier.split(":");
				
				return Double.parseDouble(nums[0])/Double.parseDouble(nums[1]);
			} else {
				return Double.parseDouble(multiplier);
			}
		}
		
		return 1d;
	}

	public double getConstant() {
		
		if (this.constant!=null) return Double.parseDouble(constant);
		return 0d;
	}
	
	
}
