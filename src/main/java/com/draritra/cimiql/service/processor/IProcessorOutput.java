/*
 * Marker type for an IProcessor's call() result; adds no members.
 */
package com.draritra.cimiql.service.processor;

public interface IProcessorOutput extends IProcessorServiceOutput {
}
