package com.dalvivo.posdigital.beeper;

interface IBeeperService {
}
