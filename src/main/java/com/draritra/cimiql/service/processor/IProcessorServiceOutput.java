package com.draritra.cimiql.service.processor;

import com.draritra.cimiql.service.IServiceOutput;

/**
 * Holds the result coming from a processor request.
 */
public interface IProcessorServiceOutput extends IServiceOutput {
}
