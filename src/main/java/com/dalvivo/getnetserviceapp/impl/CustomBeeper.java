package com.dalvivo.getnetserviceapp.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class CustomBeeper {

    private static CustomBeeper INSTANCE = null;
    private AudioTrack audioTrack;
    private final int duration = 10; // duração em segundos
    private final int sampleRate = 8000;
    private final int numSamples = duration * sampleRate;
    private final double sample[] = new double[numSamples];
    private final double freqOfTone = 2700; //frequencia do tom em Hertz

    private final byte generatedSnd[] = new byte[2 * numSamples];

    private CustomBeeper(){
        // gera o tom
        genTone();
    }

    public static CustomBeeper getInstance(){

        if(INSTANCE == null){
            // bloco synchronized garante que dois objetos diferentes nao sejam intanciados ao mesmo tempo caso se o metodo seja chamado em mais de uma trhead
            synchronized (CustomBeeper.class){
                if(INSTANCE == null){
                    INSTANCE = new CustomBeeper();
                }
            }
        }

        return CustomBeeper.INSTANCE;
    }

    // procedimento para gerar o tom
    private void genTone(){
        // preenche o array de amostras com a senoide do tom
        for (int i = 0; i < numSamples; ++i) {      // Valor de amostra ao longo do tempo
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate/freqOfTone));
        }

        // converte o array para 16 bit pcm sound array
        // assumindo audio sample 16-bit PCM
        int idx = 0;
        for (final double dVal : sample) {
            // escala na magnitude de 0 a 16-bit
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, as amostras de primeiro byte LSB
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    // Procedimento para tocar o audio com a duracao de tempo desejada
    public void playSound(int time_beep_sound) {
        if(audioTrack == null){
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, generatedSnd.length, AudioTrack.MODE_STATIC);
        }
        audioTrack.write(generatedSnd, 0, generatedSnd.length);
        audioTrack.play();

        long sinalTimer = System.currentTimeMillis();
        while (true){
            if ((System.currentTimeMillis() < sinalTimer + time_beep_sound)){
                try {
                    Thread.sleep(50);
                } catch (Exception e){
                    // should not happen
                }
            } else {
                break;
            }
        }
        audioTrack.stop();
    }
}
