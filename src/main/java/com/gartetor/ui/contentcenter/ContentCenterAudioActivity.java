package com.gartetor.ui.contentcenter;

/**
 * 有声读物点播：内容中心的音频分类和频道（extra "cata" 的 resourceType 为 4），
 * 与影视点播同一界面和流程
 */
public class ContentCenterAudioActivity extends ContentCenterVideoActivity {
}
