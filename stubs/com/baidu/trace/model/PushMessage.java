// Stand-in for the trace SDK's pushed message (none is pushed here).
package com.baidu.trace.model;

public class PushMessage {
}
