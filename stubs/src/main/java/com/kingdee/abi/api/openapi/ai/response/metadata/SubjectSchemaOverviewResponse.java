// Stand-in for the analytics server: an AI API type.
package com.kingdee.abi.api.openapi.ai.response.metadata;

public class SubjectSchemaOverviewResponse {
}
