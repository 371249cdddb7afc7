/*
 * Holds an immutable audio format of bits per sample, sample rate and channel count, with
 * equality, hashing and printing over all three fields. New variants come from copy, or from
 * copy$default, which takes selected values from an existing instance.
 */
package audio;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AudioFormat {

    public final int bitsPerSample;
    public final int numberOfChannels;
    public final int sampleRate;

    /**
     * Values are stored without range checks, and callers pass them as bits, rate, channels, which
     * is not the order the fields are declared in.
     */
    public AudioFormat(int bitsPerSample, int sampleRate, int numberOfChannels) {
        this.bitsPerSample = bitsPerSample;
        this.sampleRate = sampleRate;
        this.numberOfChannels = numberOfChannels;
    }

    /**
     * Each set mask bit swaps in this format's value: 1 for bits per sample, 2 for sample rate, 4
     * for channels. Take a 16-bit, 48000 Hz stereo format and call this with bits 24 and mask 6:
     * the result is 24 bits, 48000 Hz, 2 channels.
     */
    public static AudioFormat copy$default(AudioFormat audioFormat, int bitsPerSample, int sampleRate, int numberOfChannels, int mask, Object marker) {
        if ((mask & 1) != 0) {
            bitsPerSample = audioFormat.bitsPerSample;
        }
        if ((mask & 2) != 0) {
            sampleRate = audioFormat.sampleRate;
        }
        if ((mask & 4) != 0) {
            numberOfChannels = audioFormat.numberOfChannels;
        }
        return audioFormat.copy(bitsPerSample, sampleRate, numberOfChannels);
    }

    /**
     * component1 to component3 follow the constructor order: bits, rate, channels.
     */
    public final int component1() {
        return this.bitsPerSample;
    }

    public final int component2() {
        return this.sampleRate;
    }

    public final int component3() {
        return this.numberOfChannels;
    }

    @NotNull
    public final AudioFormat copy(int bitsPerSample, int sampleRate, int numberOfChannels) {
        return new AudioFormat(bitsPerSample, sampleRate, numberOfChannels);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioFormat)) {
            return false;
        }
        AudioFormat audioFormat = (AudioFormat) obj;
        return this.bitsPerSample == audioFormat.bitsPerSample && this.sampleRate == audioFormat.sampleRate && this.numberOfChannels == audioFormat.numberOfChannels;
    }

    public final int getBitsPerSample() {
        return this.bitsPerSample;
    }

    public final int getNumberOfChannels() {
        return this.numberOfChannels;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public int hashCode() {
        // Mixes the fields with multiplier 31 in the order equals compares them, so equal formats
        // hash alike.
        return (((Integer.hashCode(this.bitsPerSample) * 31) + Integer.hashCode(this.sampleRate)) * 31) + Integer.hashCode(this.numberOfChannels);
    }

    @Override
    @NotNull
    public String toString() {
        return "AudioFormat(bitsPerSample=" + this.bitsPerSample + ", sampleRate=" + this.sampleRate + ", numberOfChannels=" + this.numberOfChannels + ')';
    }
}
