// Stands in for the Zendesk SDK's ErrorResponse (com.zendesk.service).
package com.zendesk.service;

/**
 * Why a Zendesk call failed.
 */
public interface ErrorResponse {
}
