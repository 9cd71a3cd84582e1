package com.dalvivo.posdigital;

import com.dalvivo.posdigital.beeper.IBeeperService;
import com.dalvivo.posdigital.camera.ICameraService;
import com.dalvivo.posdigital.card.ICardService;
import com.dalvivo.posdigital.info.IInfoService;
import com.dalvivo.posdigital.led.ILedService;
import com.dalvivo.posdigital.mifare.IMifareService;
import com.dalvivo.posdigital.printer.IPrinterService;
import com.dalvivo.posdigital.stat.IStatService;

/**
 * The terminal's hardware service: each getter hands out one sub-service.
 */
interface IMainService {
    IPrinterService getPrinter();
    ICardService getCard();
    IMifareService getMifare();
    ILedService getLed();
    ICameraService getCamera();
    IBeeperService getBeeper();
    IInfoService getInfo();
    IStatService getStatistic();
}
