package com.draritra.cimiql.service.processor;

import com.draritra.cimiql.service.IServiceInput;

/**
 * An input used in the context of processing the request.
 */
public interface IProcessorInput extends IServiceInput {
}
