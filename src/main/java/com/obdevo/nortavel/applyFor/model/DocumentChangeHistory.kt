/*
 * One change-history entry: a time text and its change lines, Serializable as ApprovalAdapter
 * requires.
 */
package com.obdevo.nortavel.applyFor.model

import java.io.Serializable

data class DocumentChangeHistory(val time: String, val contentList: ArrayList<String>) : Serializable
