/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.obdevo.nortavel.setting.event;

public class PlaceholderEvent {
}
