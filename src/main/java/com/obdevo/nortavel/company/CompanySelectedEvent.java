package com.obdevo.nortavel.company;

/**
 * Posted once the user has a company to work in; screens of the company guide close on it.
 */
public class CompanySelectedEvent {
}
