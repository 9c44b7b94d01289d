package com.fendalia.quakewatch.common.qw_services;

/**
 * QWServices operations (none of them is called in this code base).
 */
public interface QWServicesOperations
{
} // interface QWServicesOperations
