package com.tordenix.rum.core.capture;

/**
 * The path by which a capture service's records of type T travel.
 */
public interface ICapturePipeline<T> {
}
