package com.dalvivo.posdigital.card;

interface ICardService {
}
