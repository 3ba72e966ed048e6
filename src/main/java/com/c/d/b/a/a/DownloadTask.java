/*
 * Holds the Priority values that DownloadService keeps and receives with a resume message.
 */
package com.c.d.b.a.a;

public final class DownloadTask {

    public enum Priority {
        LOW,
        HIGH
    }
}
