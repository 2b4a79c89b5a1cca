/*
 * Event with no data; receiving this type alone signals that video processing has finished.
 */
package com.mitevex.humanetcore.events;

public class VideoProcessingFinishedEvent {
    public VideoProcessingFinishedEvent() {}
}
