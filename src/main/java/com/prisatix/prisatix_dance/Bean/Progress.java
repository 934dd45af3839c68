package com.prisatix.prisatix_dance.Bean;

/*
 * @description 下载进度的bean类
 */

public class Progress {
    private long total;
    private long current;

    public Progress(long total, long current) {
        this.total = total;
        this.current = current;
    }

    public long getTotal() {
        return total;
    }

    public long getCurrent() {
        return current;
    }

}
