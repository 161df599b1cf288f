/*
 * Pools ten input and two output buffers for an ExoPlayer subtitle decoder. A caller takes the
 * single current input buffer, fills it and queues it back into a priority queue.
 * dequeueOutputBuffer takes queued buffers that are due at the playback position, decodes them
 * through the subclass, and fills a free output buffer when the subclass reports new data.
 * Releasing that output buffer returns it to the pool.
 */
package subtitle.decode;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.decoder.DecoderOutputBuffer;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

abstract class SimpleSubtitleDecoder implements SubtitleDecoder {
    /**
     * The one buffer handed out and not yet queued; the checks in dequeueInputBuffer and
     * queueInputBuffer keep it to one at a time.
     */
    private PendingInputBuffer currentInputBuffer;
    private long playbackPositionUs;
    private long sequenceCounter;
    private final ArrayDeque<PendingInputBuffer> availableInputBuffers = new ArrayDeque<>();
    private final ArrayDeque<SubtitleOutputBuffer> availableOutputBuffers = new ArrayDeque<>();
    /**
     * Min-heap by compareTo: earliest timeUs first, ties by sequence number, end of stream after
     * every other buffer.
     */
    private final PriorityQueue<PendingInputBuffer> queuedInputBuffers = new PriorityQueue<>();

    protected abstract Subtitle createSubtitle();

    protected abstract void decode(SubtitleInputBuffer inputBuffer);

    protected abstract boolean isNewSubtitleDataAvailable();

    public SimpleSubtitleDecoder() {
        // Fixed pools: at most ten input buffers exist, and after two outputs are with the caller,
        // dequeueOutputBuffer returns null.
        for (int i = 0; i < 10; i++) {
            this.availableInputBuffers.add(new PendingInputBuffer());
        }
        for (int i = 0; i < 2; i++) {
            // this::releaseOutputBuffer is the Owner, so an output buffer's release() clears it
            // and puts it back here.
            this.availableOutputBuffers.add(new OwnedSubtitleOutputBuffer(this::releaseOutputBuffer));
        }
    }

    @Override
    public void setPositionUs(long positionUs) {
        this.playbackPositionUs = positionUs;
    }

    @Override
    public void release() {
    }

    @Override
    public void flush() {
        // Output buffers held by the caller are not reclaimed here; they return only when
        // released.
        this.sequenceCounter = 0L;
        this.playbackPositionUs = 0L;
        while (!this.queuedInputBuffers.isEmpty()) {
            recycleInputBuffer(Util.castNonNull(this.queuedInputBuffers.poll()));
        }
        PendingInputBuffer pendingInputBuffer = this.currentInputBuffer;
        if (pendingInputBuffer != null) {
            recycleInputBuffer(pendingInputBuffer);
            this.currentInputBuffer = null;
        }
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() throws SubtitleDecoderException {
        Assertions.checkState(this.currentInputBuffer == null);
        if (this.availableInputBuffers.isEmpty()) {
            // Null means all ten input buffers are queued; the caller waits for
            // dequeueOutputBuffer to recycle some.
            return null;
        }
        PendingInputBuffer inputBuffer = this.availableInputBuffers.pollFirst();
        this.currentInputBuffer = inputBuffer;
        return inputBuffer;
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() throws SubtitleDecoderException {
        // Without a free output buffer nothing is decoded, so due input stays queued.
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        // Only buffers at or before the playback position are taken: with position 5000 and queued
        // times 3000, 4000 and 9000, the loop may take 3000 and 4000 but leaves 9000 until
        // setPositionUs reaches 9000.
        while (!this.queuedInputBuffers.isEmpty() && Util.castNonNull(this.queuedInputBuffers.peek()).timeUs <= this.playbackPositionUs) {
            PendingInputBuffer pendingInputBuffer = Util.castNonNull(this.queuedInputBuffers.poll());
            if (pendingInputBuffer.isEndOfStream()) {
                SubtitleOutputBuffer outputBuffer = Util.castNonNull(this.availableOutputBuffers.pollFirst());
                // pass the end of stream on to the output
                outputBuffer.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
                recycleInputBuffer(pendingInputBuffer);
                return outputBuffer;
            }
            decode(pendingInputBuffer);
            if (isNewSubtitleDataAvailable()) {
                Subtitle subtitle = createSubtitle();
                SubtitleOutputBuffer outputBuffer = Util.castNonNull(this.availableOutputBuffers.pollFirst());
                // Long.MAX_VALUE is ExoPlayer's sample-relative offset marker, so the subtitle's
                // event times count from this input's timeUs; a StaticSubtitle event at 0 lands at
                // timeUs.
                outputBuffer.setContent(pendingInputBuffer.timeUs, subtitle, Long.MAX_VALUE);
                recycleInputBuffer(pendingInputBuffer);
                return outputBuffer;
            }
            recycleInputBuffer(pendingInputBuffer);
        }
        // Reached when nothing is due yet or every due buffer decoded to no new data.
        return null;
    }

    protected final SubtitleOutputBuffer pollAvailableOutputBuffer() {
        return this.availableOutputBuffers.pollFirst();
    }

    protected final long getPlaybackPositionUs() {
        return this.playbackPositionUs;
    }

    @Override
    public void queueInputBuffer(SubtitleInputBuffer inputBuffer) throws SubtitleDecoderException {
        Assertions.checkArgument(inputBuffer == this.currentInputBuffer);
        PendingInputBuffer pendingInputBuffer = (PendingInputBuffer) inputBuffer;
        // Decode-only buffers are dropped at once, never decoded or numbered.
        if (pendingInputBuffer.isDecodeOnly()) {
            recycleInputBuffer(pendingInputBuffer);
        } else {
            // Three buffers queued with the same timeUs get sequence 0, 1 and 2 and are decoded in
            // that order.
            long sequence = this.sequenceCounter;
            this.sequenceCounter = 1 + sequence;
            pendingInputBuffer.sequenceNumber = sequence;
            this.queuedInputBuffers.add(pendingInputBuffer);
        }
        this.currentInputBuffer = null;
    }

    protected void releaseOutputBuffer(SubtitleOutputBuffer outputBuffer) {
        outputBuffer.clear();
        this.availableOutputBuffers.add(outputBuffer);
    }

    private void recycleInputBuffer(PendingInputBuffer inputBuffer) {
        inputBuffer.clear();
        this.availableInputBuffers.add(inputBuffer);
    }

    private static final class PendingInputBuffer extends SubtitleInputBuffer implements Comparable<PendingInputBuffer> {
        private long sequenceNumber;

        @Override
        public int compareTo(PendingInputBuffer other) {
            if (isEndOfStream() != other.isEndOfStream()) {
                return isEndOfStream() ? 1 : -1;
            }
            // The long difference is reduced to -1 or 1 rather than cast to int, which could flip
            // its sign.
            long difference = this.timeUs - other.timeUs;
            if (difference == 0) {
                difference = this.sequenceNumber - other.sequenceNumber;
                if (difference == 0) {
                    return 0;
                }
            }
            return difference <= 0 ? -1 : 1;
        }
    }

    private static final class OwnedSubtitleOutputBuffer extends SubtitleOutputBuffer {
        private DecoderOutputBuffer.Owner<OwnedSubtitleOutputBuffer> owner;

        public OwnedSubtitleOutputBuffer(DecoderOutputBuffer.Owner<OwnedSubtitleOutputBuffer> owner) {
            this.owner = owner;
        }

        @Override
        public final void release() {
            // Hands the buffer back to the decoder that created it instead of freeing it.
            this.owner.releaseOutputBuffer(this);
        }
    }
}
