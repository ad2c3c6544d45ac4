package com.obdevo.nortavel.message.event;

/**
 * Posted after an invitation is accepted, so the home screen reloads the user's companies.
 */
public class MessageEvent {
}
