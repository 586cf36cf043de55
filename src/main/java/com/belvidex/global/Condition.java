/*
 * Maps numeric vehicle and service condition ids to enum constants that carry display names:
 * fromId turns an id into a constant, and toString gives that constant's display name.
 */
package com.belvidex.global;

public enum Condition {

	UNKNOWN                    (0, "Unknown"),
	SILVER_SERVICE             (3, "Silver Service"),
    WAGON                     (11, "Wagon"),
    SEDAN                     (12, "Sedan"),
    M50                       (13, "M50"),
    ONE_WHEELCHAIR	          (14, "One Wheelchair"),
    TWO_WHEELCHAIRS           (15, "Two Wheelchair"),
    SCOOTER                   (23, "Scooter"),
	ONE_SEATER                (101,"One Passenger"),
    TWO_SEATER                (102,"Two Passengers"),
    THREE_SEATER              (103,"Three Passengers"),
    FOUR_SEATER               (104,"Four Passengers"),
	FIVE_SEATER               (26, "Five Passengers"),
    SIX_SEATER                (16, "Six Passengers"),
    SEVEN_SEATER              (17, "Seven Passengers"),
    EIGHT_SEATER              (18, "Eight Passengers"),
    NINE_SEATER               (19, "Nine Passengers"),
    TEN_SEATER                (20, "Ten Passengers"),
    ELEVEN_SEATER             (21, "Eleven Passengers"),
    LIMO                      (31, "13LIMO"),
    SUV                       (32, "SUV"),
    PRIVATE_HIRE              (36, "Private Hire"),
    NON_PRIVATE_HIRE          (37, "Non Private Hire");
	
	
	public final int id;
	public final String name;
	
	private Condition(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose id matches. An id
	 * with no match, such as 999, gives UNKNOWN rather than null.
	 */
	public static Condition fromId(int id) {
		for (Condition x : Condition.values()) {
			if (x.id == id) {
				return x;
			}
		}
		return Condition.UNKNOWN;
	}
	
	/**
	 * Returns the display name, so string joins and logs show Silver Service rather than
	 * SILVER_SERVICE. valueOf still takes the constant name.
	 */
	public String toString() {
		return this.name;
	}
	
}
