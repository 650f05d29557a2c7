/*
 * Empty marker type for any input passed to a service request.
 */
package com.draritra.cimiql.service;

public interface IServiceInput
{}
