package com.facebook;

/** Stand-in for Facebook's Graph API response; the callers read only the JSON object it comes with. */
public class GraphResponse {
}
