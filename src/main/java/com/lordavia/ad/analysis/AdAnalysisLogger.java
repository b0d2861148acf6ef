package com.lordavia.ad.analysis;

/**
 * 广告数据分析记录
 */
public interface AdAnalysisLogger {
}
