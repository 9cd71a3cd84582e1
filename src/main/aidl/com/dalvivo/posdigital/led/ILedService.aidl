package com.dalvivo.posdigital.led;

interface ILedService {
}
