// Stand-in for mediacodec4mp4 (com.jiangdg.mediacodec4mp4.bean.EncoderParams): recording settings.
package com.jiangdg.mediacodec4mp4.bean;

import com.jiangdg.mediacodec4mp4.model.H264EncodeConsumer;

public class EncoderParams {
    public String videoPath;
    public int frameWidth, frameHeight;
    public H264EncodeConsumer.Quality bitRateQuality = H264EncodeConsumer.Quality.LOW;
    public H264EncodeConsumer.FrameRate frameRateDegree = H264EncodeConsumer.FrameRate._20fps;
    public int audioBitrate, audioSampleRate, audioChannelConfig, audioChannelCount, audioFormat, audioSouce;
    public boolean frontCamera;

    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public void setFrameWidth(int frameWidth) { this.frameWidth = frameWidth; }
    public void setFrameHeight(int frameHeight) { this.frameHeight = frameHeight; }
    public void setBitRateQuality(H264EncodeConsumer.Quality quality) { this.bitRateQuality = quality; }
    public void setFrameRateDegree(H264EncodeConsumer.FrameRate rate) { this.frameRateDegree = rate; }
    public void setAudioBitrate(int audioBitrate) { this.audioBitrate = audioBitrate; }
    public void setAudioSampleRate(int audioSampleRate) { this.audioSampleRate = audioSampleRate; }
    public void setAudioChannelConfig(int audioChannelConfig) { this.audioChannelConfig = audioChannelConfig; }
    public void setAudioChannelCount(int audioChannelCount) { this.audioChannelCount = audioChannelCount; }
    public void setAudioFormat(int audioFormat) { this.audioFormat = audioFormat; }
    public void setAudioSouce(int audioSouce) { this.audioSouce = audioSouce; }
    public void setFrontCamera(boolean frontCamera) { this.frontCamera = frontCamera; }
}
