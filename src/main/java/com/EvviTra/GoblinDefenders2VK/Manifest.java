/*
 * Custom permission names for cloud-to-device messages and payment broadcasts, as string
 * constants.
 */
package com.EvviTra.GoblinDefenders2VK;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE = "com.EvviTra.GoblinDefenders2VK.permission.C2D_MESSAGE"; 

public static final String PAYMENT_BROADCAST_PERMISSION = "com.EvviTra.GoblinDefenders2VK.permission.PAYMENT_BROADCAST_PERMISSION"; 
} 
}
