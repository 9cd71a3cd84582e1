package com.dalvivo.posdigital.mifare;

interface IMifareService {
}
