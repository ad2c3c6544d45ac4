/*
 * Carries the generic type ArrayList<Project> so Gson can parse project lookup results.
 */
package com.obdevo.nortavel.booking.fragment

import com.google.gson.reflect.TypeToken
import com.obdevo.nortavel.applyFor.model.Project

import java.util.ArrayList

internal class ProjectListTypeToken : TypeToken<ArrayList<Project>>()
