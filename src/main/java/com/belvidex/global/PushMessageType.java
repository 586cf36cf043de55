package com.belvidex.global;

/**
 * Push notification kinds, each with an id and a name; fromString turns a received name into a
 * constant.
 */
public enum PushMessageType {
	
    UNKNOWN                   (0,  "Unknown"),
    PUSH_ON_APPROACH          (1,  "PushOnApproach"),
    PAYMENT_REQUIRED          (2,  "PaymentRequired"),
    PAYMENT_COMPLETED         (3,  "PaymentCompleted"),
    CABCHAT_UNREAD_MESSAGE    (4,  "CabChatUnreadMessage"),
    PUSH_ON_ACCEPTED          (5,  "PushOnAccepted"),
    PUSH_ON_PICKUP            (6,  "PushOnPickup"),
    PUSH_ON_DROP_OFF          (7,  "PushOnDropOff"),
    DROP_OFF_WITH_PAYMENT     (8, "DropOffWithPayment"),
    VOIP_WAKE_UP				(9, "VoipWakeup"),

    //JOB related
    PUSH_ON_OFFERED           (10, "OFFER"),
    PUSH_ON_CANCELLED         (11, "CANCELED"),
    PUSH_ON_SAVED             (10, "SAVED");
    
    public final int id;
    public final String name;

    private PushMessageType(int id, String name){
        this.id = id;
        this.name = name;
    }
    
    /**
     * Compares the text with each name, ignoring case, in declaration order, so offer gives
     * PUSH_ON_OFFERED. Null or unmatched text gives UNKNOWN, and the id plays no part in the
     * lookup.
     */
    public static PushMessageType fromString(String name){
        for (PushMessageType x : PushMessageType.values()) {
            if (x.name.equalsIgnoreCase(name) == true) {
                return x;
            }
        }
        return PushMessageType.UNKNOWN;
    }
    
}
