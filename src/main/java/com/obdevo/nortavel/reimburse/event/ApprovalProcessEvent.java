/*
 * Declares an empty final type with no fields, so an instance carries nothing beyond its class and
 * its class-level annotation.
 */
package com.obdevo.nortavel.reimburse.event;

import support.ClassMarker;

@ClassMarker
public final class ApprovalProcessEvent {}
