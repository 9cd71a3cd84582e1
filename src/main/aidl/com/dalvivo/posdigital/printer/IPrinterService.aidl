package com.dalvivo.posdigital.printer;

interface IPrinterService {
}
